// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Circle), for this build
// only: the real library is not served by any registry. A circle lives in its map's circle list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

	private final List<Circle> mMapCircles;
	private final LatLng mCenter;
	private final double mRadius;

	/**
	 * Made by GoogleMap.addCircle: mapCircles is the map's own list, which this adds itself to.
	 */
	public Circle(CircleOptions options, List<Circle> mapCircles) {
		mMapCircles = mapCircles;
		mCenter = options.mCenter;
		mRadius = options.mRadius;
		mMapCircles.add(this);
	}

	public LatLng getCenter() {
		return mCenter;
	}

	/** In metres. */
	public double getRadius() {
		return mRadius;
	}

	public void remove() {
		mMapCircles.remove(this);
	}
}
