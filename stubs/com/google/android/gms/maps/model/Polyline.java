// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Polyline), for this
// build only: the real library is not served by any registry. A line lives in its map's line list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> mMapPolylines;
	private final List<LatLng> mPoints;

	/**
	 * Made by GoogleMap.addPolyline: mapPolylines is the map's own list, which this adds itself to.
	 */
	public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
		mMapPolylines = mapPolylines;
		mPoints = new ArrayList<>(options.mPoints);
		mMapPolylines.add(this);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(mPoints);
	}

	public void remove() {
		mMapPolylines.remove(this);
	}
}
