// Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdateFactory), for this
// build only: the real library is not served by any registry.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, null, 0);
	}

	/** padding in pixels, kept free on each side of the map view. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, 0f, bounds, padding);
	}
}
