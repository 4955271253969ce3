// Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback), for this
// build only: the real library is not served by any registry.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
