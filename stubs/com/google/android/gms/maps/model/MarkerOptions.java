// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.MarkerOptions), for this
// build only: the real library is not served by any registry.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	String mSnippet;
	boolean mDraggable = false;
	float mAlpha = 1f;
	BitmapDescriptor mIcon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		mAlpha = alpha;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
