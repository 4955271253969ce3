// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap), for this build
// only: the real library is not served by any registry. It draws nothing: it keeps its markers,
// circles, lines, camera, map type and listeners, and its SupportMapFragment lists the markers as
// text. The perform* methods fire the listeners as a user's tap or drag would, for tests.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final SupportMapFragment mFragment;

	private final List<Marker> mMarkers = new ArrayList<>();
	private final List<Circle> mCircles = new ArrayList<>();
	private final List<Polyline> mPolylines = new ArrayList<>();
	private final Runnable mOnMarkersChanged = new Runnable() {
		@Override
		public void run() {
			mFragment.showMarkers();
		}
	};

	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled = false;
	private boolean mLoaded = false;

	private OnMapClickListener mOnMapClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;
	private OnMapLoadedCallback mOnMapLoadedCallback;
	private InfoWindowAdapter mInfoWindowAdapter;

	GoogleMap(SupportMapFragment fragment) {
		mFragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mMarkers, mOnMarkersChanged);
		mFragment.showMarkers();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle(options, mCircles);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(options, mPolylines);
	}

	/**
	 * Removes every marker, circle and line.
	 */
	public void clear() {
		mMarkers.clear();
		mCircles.clear();
		mPolylines.clear();
		mFragment.showMarkers();
	}

	/**
	 * Applied at once: the stand-in has no animation.
	 */
	public void animateCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mFragment.getView());
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void setMapType(int mapType) {
		mMapType = mapType;
	}

	public int getMapType() {
		return mMapType;
	}

	/**
	 * Enabling needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION; without either it throws
	 * SecurityException.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled) {
			Context context = mFragment.getContext();
			boolean granted = context != null
					&& (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
			if (!granted) {
				throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
			}
		}
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
		mFragment.showMarkers();
	}

	/**
	 * The callback runs once, when the map view is first laid out with a size; at once if it
	 * already is.
	 */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mOnMapLoadedCallback = callback;
		if (mLoaded) {
			fireMapLoaded();
		}
	}

	// ---- for tests: what a user's action would do ----

	/** The markers on the map, in the order added. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(mMarkers);
	}

	public List<Circle> getCircles() {
		return new ArrayList<>(mCircles);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(mPolylines);
	}

	/** A tap on the map away from any marker. */
	public void performMapClick(LatLng point) {
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(point);
		}
	}

	/**
	 * A tap on a marker. Returns what the listener returns; when that is false (or there is no
	 * listener) the default happens: the camera centres on the marker and its info window opens.
	 */
	public boolean performMarkerClick(Marker marker) {
		checkOnMap(marker);
		boolean consumed = false;
		if (mOnMarkerClickListener != null) {
			consumed = mOnMarkerClickListener.onMarkerClick(marker);
		}
		if (!consumed) {
			mCameraPosition = new CameraPosition(marker.getPosition(), mCameraPosition.zoom);
			marker.showInfoWindow();
		}
		return consumed;
	}

	/**
	 * A long press and drag of a marker to a new position: drag start, the move, drag, drag end.
	 * Returns false, with nothing done, when the marker is not draggable.
	 */
	public boolean performMarkerDrag(Marker marker, LatLng newPosition) {
		checkOnMap(marker);
		if (!marker.isDraggable()) {
			return false;
		}
		if (mOnMarkerDragListener != null) {
			mOnMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(newPosition);
		if (mOnMarkerDragListener != null) {
			mOnMarkerDragListener.onMarkerDrag(marker);
			mOnMarkerDragListener.onMarkerDragEnd(marker);
		}
		return true;
	}

	// ---- for SupportMapFragment ----

	InfoWindowAdapter getInfoWindowAdapter() {
		return mInfoWindowAdapter;
	}

	/** Called once the map view has a size; called with false when the view goes. */
	void setLoaded(boolean loaded) {
		mLoaded = loaded;
		if (mLoaded) {
			fireMapLoaded();
		}
	}

	private void fireMapLoaded() {
		OnMapLoadedCallback callback = mOnMapLoadedCallback;
		mOnMapLoadedCallback = null;
		if (callback != null) {
			callback.onMapLoaded();
		}
	}

	private void checkOnMap(Marker marker) {
		if (!mMarkers.contains(marker)) {
			throw new IllegalArgumentException("the marker is not on this map");
		}
	}
}
