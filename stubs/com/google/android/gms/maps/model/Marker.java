// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker), for this build
// only: the real library is not served by any registry. A marker lives in its map's marker list;
// every change runs the map's change hook, which refreshes the map's text view. At most one
// marker of a map shows its info window.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> mMapMarkers;
	private final Runnable mOnChange;

	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private final boolean mDraggable;
	private BitmapDescriptor mIcon;
	private boolean mInfoWindowShown = false;

	/**
	 * Made by GoogleMap.addMarker: mapMarkers is the map's own list, which this adds itself to.
	 */
	public Marker(MarkerOptions options, List<Marker> mapMarkers, Runnable onChange) {
		mMapMarkers = mapMarkers;
		mOnChange = onChange;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mDraggable = options.mDraggable;
		mIcon = options.mIcon;
		mMapMarkers.add(this);
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		mOnChange.run();
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
		mOnChange.run();
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
		mOnChange.run();
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
		mOnChange.run();
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	/**
	 * Shows this marker's info window and closes any other one on the same map. Does nothing once
	 * the marker is off the map.
	 */
	public void showInfoWindow() {
		if (!mMapMarkers.contains(this))
			return;
		for (Marker marker : mMapMarkers) {
			marker.mInfoWindowShown = false;
		}
		mInfoWindowShown = true;
		mOnChange.run();
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}

	public void remove() {
		mMapMarkers.remove(this);
		mInfoWindowShown = false;
		mOnChange.run();
	}
}
