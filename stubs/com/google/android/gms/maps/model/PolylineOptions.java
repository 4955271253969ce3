// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.PolylineOptions), for
// this build only: the real library is not served by any registry.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

	final List<LatLng> mPoints = new ArrayList<>();
	float mWidth = 10f;
	int mColor = 0xff000000;
	boolean mGeodesic = false;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}
}
