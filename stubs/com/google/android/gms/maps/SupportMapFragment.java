// Stand-in for Google Play services Maps (com.google.android.gms.maps.SupportMapFragment), for this
// build only: the real library is not served by any registry. It draws no map: its view lists
// each marker's title and snippet as text, refreshed whenever the markers change, with the open
// info window (from the map's InfoWindowAdapter) below the list.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap(this);
	private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();

	private TextView mMarkerList;
	private FrameLayout mInfoWindow;

	public SupportMapFragment() {
	}

	/**
	 * Hands this fragment's one GoogleMap to the callback: at once when the view exists,
	 * otherwise as soon as it is created.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() != null) {
			callback.onMapReady(mMap);
		}
		else {
			mPendingCallbacks.add(callback);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);

		mMarkerList = new TextView(getContext());
		mInfoWindow = new FrameLayout(getContext());
		content.addView(mMarkerList);
		content.addView(mInfoWindow);

		ScrollView view = new ScrollView(getContext());
		view.addView(content);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showMarkers();

		// The map counts as loaded once its view is laid out with a size.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (v.getWidth() > 0 && v.getHeight() > 0) {
					v.removeOnLayoutChangeListener(this);
					mMap.setLoaded(true);
				}
			}
		});

		List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
		mPendingCallbacks.clear();
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(mMap);
		}
	}

	@Override
	public void onDestroyView() {
		mMap.setLoaded(false);
		mMarkerList = null;
		mInfoWindow = null;
		super.onDestroyView();
	}

	/**
	 * Rewrites the marker list and the info window; does nothing while there is no view.
	 */
	void showMarkers() {
		if (mMarkerList == null)
			return;

		StringBuilder text = new StringBuilder();
		Marker infoWindowMarker = null;
		for (Marker marker : mMap.getMarkers()) {
			if (text.length() > 0)
				text.append("\n\n");
			if (marker.getTitle() != null)
				text.append(marker.getTitle());
			if (marker.getSnippet() != null)
				text.append('\n').append(marker.getSnippet());
			if (marker.isInfoWindowShown())
				infoWindowMarker = marker;
		}
		mMarkerList.setText(text);

		mInfoWindow.removeAllViews();
		if (infoWindowMarker != null) {
			mInfoWindow.addView(getInfoWindowView(infoWindowMarker));
		}
	}

	private View getInfoWindowView(Marker marker) {
		GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
		View view = null;
		if (adapter != null) {
			view = adapter.getInfoWindow(marker);
			if (view == null)
				view = adapter.getInfoContents(marker);
		}
		if (view == null) {
			TextView defaultView = new TextView(getContext());
			defaultView.setText(marker.getTitle() + (marker.getSnippet() != null ? "\n" + marker.getSnippet() : ""));
			view = defaultView;
		}
		return view;
	}
}
