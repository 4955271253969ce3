// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.CameraPosition), for
// this build only: the real library is not served by any registry. Only target and zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
