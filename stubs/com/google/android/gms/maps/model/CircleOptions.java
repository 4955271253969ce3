// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.CircleOptions), for this
// build only: the real library is not served by any registry.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng mCenter;
	double mRadius = 0;
	int mStrokeColor = 0xff000000;
	float mStrokeWidth = 10f;
	int mFillColor = 0;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	/** In metres. */
	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}
}
