/*
 * Shows stored target locations, the user's position and geocoder search results as markers on a
 * Google map, with an optional path line and accuracy circle. onCreate reads the launching intent
 * (search mode, seeded current position), onCreateView requests the map asynchronously, and
 * onMapReady then adds either the single requested target, every physical location, or search
 * results. Markers and their TargetLocations live in two parallel lists that adds, removals,
 * lookups, snippet refreshes and drag handling all address by index. Map preferences decide
 * whether the current-location marker, path line and accuracy circle appear.
 */
package com.torrelix.jcompass.fragment;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.activity.LocationMapPrefActivity;
import com.torrelix.jcompass.dialogs.AddMapLocationDlg;
import com.torrelix.jcompass.entity.LocationMapPreferences;
import com.torrelix.jcompass.entity.Preferences;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.helper.ContactsHelper;
import com.torrelix.jcompass.listeners.OnDialogCloseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MapFragment extends Fragment implements AppFragment, OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
	/**
	 * One degree of latitude taken as 111 km (1/111 = 0.009009...); used with LON_DEG_PER_KM to
	 * turn search radii into degree offsets, the latter being a fixed value that does not vary
	 * with latitude.
	 */
	static final double LAT_DEG_PER_KM = 0.009009009009009;
	static final double LON_DEG_PER_KM = 0.012682308180089;
	/**
	 * Half-widths of the proximity search boxes, tried in order until the geocoder returns
	 * something; the final -1.0 is a marker for an unbounded search rather than a distance.
	 */
	static final double[] SEARCH_RANGES = {5.0, 10.0, 50.0, 800.0, -1.0};     //in KM

	public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
	/**
	 * Static, so shared by every instance; together with the "Proximity" search type it decides
	 * whether showSearchResults calls searchPlace.
	 */
	static boolean mUsePlaceAPI = true;

	private GoogleMap mMap = null;
	private LocationFactory mLocationFactory = null;
	private Preferences mPreferences = null;
	private Toolbar mToolbarBottom = null;
	private boolean mShowBottomToolbar = false;
	/**
	 * Set after the add-location dialog closes with a location; the next map click takes its
	 * position from the click, saves it and clears this flag.
	 */
	private boolean newLocationEntryMode = false;
	private TargetLocation newLocation = null;
	/**
	 * Set only by handleIntent for an ACTION_SEARCH intent; it makes onMapReady show search
	 * results and makes marker clicks open the add-location dialog.
	 */
	private boolean searchLocationMode = false;
	private String searchQuery = "";

	// list of markers and relative locations
	private List<Marker> mMarkers = null;
	/**
	 * Kept index-aligned with mMarkers: entry i is the location shown by marker i. Every add or
	 * remove must touch both lists together, because lookups, snippet refreshes and drag handling
	 * go from one list to the other by position.
	 */
	private List<TargetLocation> mTargetLocations = null;

	/**
	 * When set before the map is ready, onMapReady shows only this location.
	 */
	private TargetLocation mTargetLocation = null;
	/**
	 * Remembered so a changed target can have its old marker removed; a name set before onCreate
	 * is resolved to mTargetLocation there.
	 */
	private String mTargetLocationName = null;
	/**
	 * Always named "Current Location"; that name is how marker lookups and the path-line logic
	 * tell it apart from targets.
	 */
	private TargetLocation mMyLocation = null;

	/**
	 * At most one circle and one path line exist at a time; each is removed before a replacement
	 * is drawn.
	 */
	private Circle mAccuracyCircle = null;
	private Polyline mTargetPathLine = null;

	private LocationMapPreferences mMapPreferences = null;

	public MapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMarkers = new ArrayList<>();
		mTargetLocations = new ArrayList<>();
		mLocationFactory = new LocationFactory(this.getActivity());
		// setTargetLocation called before onCreate cannot resolve the name because the factory is
		// still null, so the lookup is repeated here.
		if(mTargetLocationName != null && ! mTargetLocationName.isEmpty()){
			mTargetLocation = mLocationFactory.getLocationByName(mTargetLocationName);
		}
		mPreferences = Preferences.getInstance(this.getActivity());
		mMapPreferences = LocationMapPreferences.getInstance(this.getActivity());

		// Construct a GoogleApiClient for the Google Places APIs.
		mGoogleApiClient = new GoogleApiClient.Builder(this.getActivity())
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.build();

		// Must run before onMapReady, which reads the search mode, query and seeded current
		// location this sets.
		handleIntent(this.getActivity().getIntent());
	}

	public final static int INTENT_LOCATION_PREFERENCES = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		// mShowBottomToolbar is read only here, so showBottomToolbar takes effect only if called
		// before the view is created.
		if(mShowBottomToolbar)
			view = inflater.inflate(R.layout.map_with_toolbar_fragment, container, false);
		else
			view = inflater.inflate(R.layout.map_fragment, container, false);

		if(mShowBottomToolbar){
			mToolbarBottom = (Toolbar)view.findViewById(R.id.tlbBottom);
			mToolbarBottom.inflateMenu(R.menu.locations_map_bottom);
			mToolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Bottom-toolbar items go through the same handler as the options menu, so
					// both menus behave alike.
					return MapFragment.this.onOptionsItemSelected(item);
				}
			});
		}

		// Both layouts must contain a SupportMapFragment with id map; getMapAsync later calls
		// onMapReady, where all map setup happens.
		SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Connected while started and disconnected in onStop; the client is needed by the place-ID
		// variant of addLocationMarker.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(mLocationFactory != null){
			mLocationFactory.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids return false so other handlers may take the item.
		Boolean handled = true;
		switch (item.getItemId()) {
			case R.id.mnuPreferences:
				Intent intent = new Intent(this.getActivity(), LocationMapPrefActivity.class);
				// Started from the activity, so the result goes to the activity's onActivityResult
				// under INTENT_LOCATION_PREFERENCES, not to this fragment.
				this.getActivity().startActivityForResult(intent, MapFragment.INTENT_LOCATION_PREFERENCES);
				break;

			case R.id.mnuMapMode:
				setMapMode();
				break;

			case R.id.mnuAddLocation:
				addNewLocation();
				break;

			default:
				handled = false;
				break;
		}
		return handled;
	}

	public void showBottomToolbar(boolean showToolbar){
		this.mShowBottomToolbar = showToolbar;
	}

	@Override
	public void setCurrentLocation(UserLocation currentLocation){
		// Before the map is ready, or without a Location, the update is dropped entirely,
		// including mMyLocation.
		Boolean bCanProceed = mMap != null;
		bCanProceed &= currentLocation != null;
		if(bCanProceed && currentLocation.getLocation() != null){
			// Kept even while the marker is hidden, as distances and the path line use it.
			if(mMyLocation == null) {
				mMyLocation = new TargetLocation("Current Location");
			}
			mMyLocation.setLatitude(currentLocation.getLocation().getLatitude());
			mMyLocation.setLongitude(currentLocation.getLocation().getLongitude());
			// When shown, updateLocationMarkerPosition adds or moves the marker and redraws the
			// line to mTargetLocation, because this location's name is "Current Location".
			if(mMapPreferences.showCurrentLocation()){
				updateLocationMarkerPosition(mMyLocation, false);
			}
			else{
				removeMarker("Current Location");
				updateTargetPathLine(mTargetLocation);
			}

			// Every other marker's snippet carries a distance from here, so all snippets are
			// rebuilt after a move.
			updateTargetsDistance();
		}
	}

	@Override
	public void setTargetLocation(String locationName){
		// An unknown name leaves the map and mTargetLocation untouched, yet the name is still
		// recorded below. Example: switching from "Home" to "Office" removes Home's marker, then
		// adds Office's and refits the camera.
		TargetLocation targetLocation = null;
		if(mLocationFactory != null){
			targetLocation = mLocationFactory.getLocationByName(locationName);
		}
		if(mMap != null && targetLocation != null){
			if(mTargetLocationName != null && ! mTargetLocationName.equals(locationName)){
				// first remove location marker if target is changed.
				removeMarker(mTargetLocationName);
			}
			mTargetLocation = targetLocation;
			updateLocationMarkerPosition(mTargetLocation, true);
		}
		else if(targetLocation != null){
			// The map is not ready yet; onMapReady then shows this target alone.
			mTargetLocation = targetLocation;
		}

		this.mTargetLocationName = locationName;
	}

	/**
	 * The location is removed by object, not index; removing the marker first would not disturb
	 * this because the object lookup does not depend on marker positions.
	 */
	private void removeMarker(String locationName){
		Marker marker = getLocationMarker(locationName);
		if(marker != null){
			marker.remove();
			mMarkers.remove(marker);
			mTargetLocations.remove(getLocationByName(locationName));
		}
	}

	/**
	 * Walks the markers with a parallel counter, relying on the index alignment of the two lists;
	 * without a current position there is no distance to show.
	 */
	private void updateTargetsDistance(){
		if(mMyLocation != null) {
			int i = 0;
			for (Marker marker : mMarkers) {
				marker.setSnippet(getLocationSnippet(mTargetLocations.get(i)));
				i++;
			}
		}
	}

	/**
	 * Re-applies new preferences: re-running setCurrentLocation with the stored position shows or
	 * removes the current-location marker, then the path line and camera are refreshed.
	 */
	public void reloadPreferences(){
		mMapPreferences.loadPreferences();
		if(mMap != null){
			if(mMyLocation != null) {
				setCurrentLocation(new UserLocation(mMyLocation));
			}

			if(mTargetLocation != null){
				updateTargetPathLine(mTargetLocation);
			}

			setMapViewLevel();
		}
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Listeners and the info-window adapter are set before any marker is added; markers are
		// then chosen by priority: a requested target, else all physical locations, else search
		// results.
		mMap = googleMap;
		// Enabling the my-location layer throws SecurityException without a location permission;
		// the click listeners are attached either way.
		try {
			mMap.setMyLocationEnabled(true);
		}
		catch (SecurityException e){ }
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerClickListener(this);

		// Returning null from getInfoWindow keeps the default window frame and uses
		// getInfoContents for its inside: a bold centred title over a grey snippet whose newlines
		// break it into lines.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker){return null;}

			@Override
			public View getInfoContents(Marker marker) {
				Context context = MapFragment.this.getContext();

				LinearLayout info = new LinearLayout(context);
				info.setOrientation(LinearLayout.VERTICAL);

				TextView title = new TextView(context);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(marker.getTitle());

				TextView snippet = new TextView(context);
				snippet.setTextColor(Color.GRAY);
				snippet.setText(marker.getSnippet());

				info.addView(title);
				info.addView(snippet);

				return info;
			}
		});

		//if we are asked to show a specific location only then only add that location and don't add any other.
		if(mTargetLocation != null){
			addLocationMarker(mTargetLocation);
		}
		else if(! searchLocationMode) {
			// Only physical locations get markers; the others returned by the factory are skipped.
			List<TargetLocation> allLocations = new ArrayList<>(mLocationFactory.getAvailableSourceLocations(null));
			for (TargetLocation cLocation : allLocations) {
				if(cLocation.isPhysicalLocation()){
					addLocationMarker(cLocation);
				}
			}
		}
		else{
			//we have search query with us. search and show results here.
			showSearchResults(searchQuery);
		}

		//add current user location marker.
		if((! searchLocationMode) && (mMyLocation != null) && mMapPreferences.showCurrentLocation()){
			addLocationMarker(mMyLocation);
		}

		// Camera fitting waits for the map to finish loading, as fitting bounds needs the map to
		// have its size.
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				setMapViewLevel();
			}});

		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) { }

			@Override
			public void onMarkerDrag(Marker marker) { }

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// The dragged marker's location is found by its list index; system locations are
				// not saved, other locations are stored and their snippet and path line refreshed.
				TargetLocation cLocation = mTargetLocations.get(mMarkers.indexOf(marker));
				if(cLocation != null && ! cLocation.isSystemLocation()) {
					cLocation.setLatitude(marker.getPosition().latitude);
					cLocation.setLongitude(marker.getPosition().longitude);

					mLocationFactory.saveLocation(cLocation);
					updateLocationMarkerPosition(cLocation, false);
				}
			}
		});
	}

	@Override
	public void onMapClick(LatLng point) {
		// The flag is cleared first so one click places exactly one new location.
		if(newLocationEntryMode && newLocation != null){
			newLocationEntryMode = false;

			newLocation.setLatitude(point.latitude);
			newLocation.setLongitude(point.longitude);

			mLocationFactory.saveLocation(newLocation);
			addLocationMarker(newLocation);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// In search mode a clicked result can be saved; the dialog is prefilled with the marker's
		// title, position and address text.
		if(searchLocationMode){
			final AddMapLocationDlg addLocDialog = new AddMapLocationDlg(this.getActivity());
			addLocDialog.setOnDialogCloseListener(new OnDialogCloseListener() {
				@Override
				public void onDialogClose() {
					TargetLocation newLocation = addLocDialog.getNewLocation();
					if(newLocation != null){
						// The location is removed by the marker's index before the marker leaves
						// its list, as the index lookup needs it still there; the result marker is
						// then replaced by one for the saved location.
						marker.remove();
						mTargetLocations.remove(mMarkers.indexOf(marker));
						mMarkers.remove(marker);
						addLocationMarker(newLocation);
					}
				}
			});
			String desc = marker.getSnippet();
			// Snippets built by getLocationSnippet may start with a distance line; everything up
			// to the first newline is dropped, e.g. "Distance: 1.20km \nMain St\nTown" becomes
			// "Main St\nTown".
			if(desc != null && desc.length() > 0 && desc.startsWith("Distance: ")){
				desc = desc.substring(desc.indexOf('\n') + 1);
			}

			TargetLocation location = new TargetLocation(marker.getTitle());
			location.setDescription(desc);
			location.setSubtitleFromAddress(desc);

			addLocDialog.ShowDialog(marker.getPosition(), marker.getTitle(), location);
		}

		// Runs in every mode, after any dialog has been opened.
		TargetLocation location = mTargetLocations.get(mMarkers.indexOf(marker));

		// With the preference on, the previous circle is removed on every click; a new one is
		// drawn only when accuracy exceeds 5, with a half-transparent black stroke and a faint
		// blue ARGB fill.
		if(mMapPreferences.showAccuracyCircle()) {
			if (mAccuracyCircle != null)
				mAccuracyCircle.remove();

			if(location != null && location.getAccuracy() > 5.0f) {
				CircleOptions circleOptions = new CircleOptions()
						.center(marker.getPosition())
						.radius(location.getAccuracy())
						.strokeColor(0x99000000)
						.strokeWidth(3.0f)
						.fillColor(0x100000ff);

				this.mAccuracyCircle = mMap.addCircle(circleOptions);
			}
		}

		// The path line follows the clicked marker, not only the stored target.
		updateTargetPathLine(location);

		// we return false to indicate that we have not consumed the event and that we wish
		// for the default behavior to occur (which is for the camera to move such that the
		// marker is centered and for the marker's info window to open, if it has one).
		return false;
	}

	/**
	 * Adds the marker if the name has none, else moves it and rebuilds its snippet. For a target
	 * the path line goes to it; for the current location it goes to mTargetLocation, and a null
	 * target removes the line.
	 */
	protected void updateLocationMarkerPosition(TargetLocation targetLocation, boolean moveCamera){
		if(targetLocation == null)
			return;
		Marker locationMarker = getLocationMarker(targetLocation.getLocationName());
		if(locationMarker == null){
			//this location is not added to map.So add here.
			addLocationMarker(targetLocation);
		}
		else{
			locationMarker.setPosition(new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude()));
			locationMarker.setSnippet(getLocationSnippet(targetLocation));
		}

		// add/adjust the target location path
		if(! targetLocation.getLocationName().equals("Current Location")){
			updateTargetPathLine(targetLocation);
		}
		else{
			updateTargetPathLine(mTargetLocation);
		}

		if(moveCamera){
			setMapViewLevel();
		}
	}

	/**
	 * The line is removed when the preference is off, the current position is unknown or there is
	 * no target; otherwise the old line is replaced by a geodesic one from the current position to
	 * the target.
	 */
	protected void updateTargetPathLine(TargetLocation targetLocation){
		if(! mMapPreferences.showPathLine() || mMyLocation == null || targetLocation == null){
			//if path line is not required then remove it
			if(mTargetPathLine != null){
				mTargetPathLine.remove();
			}

			mTargetPathLine = null;
			return;
		}

		//otherwise remove old one and update to new one
		if(mTargetPathLine != null){
			mTargetPathLine.remove();
		}

		mTargetPathLine = mMap.addPolyline(new PolylineOptions()
				.add(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()),
						new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude()))
				.width(10)
				.color(0x9936C4DE)
				.geodesic(true));
	}

	/**
	 * Search intents switch on search mode with their query; a USER_LOCATION extra seeds the
	 * current position before any live update arrives.
	 */
	private void handleIntent(Intent intent) {
		String intentAction = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(intentAction)) {
			this.searchQuery = intent.getStringExtra(SearchManager.QUERY);
			this.searchLocationMode = true;
		}

		try{
			if (intent.hasExtra("USER_LOCATION")) {
				// The array is read as longitude first, then latitude; any exception here is
				// ignored so a missing or short array does not stop onCreate.
				double[] coordinates = intent.getDoubleArrayExtra("USER_LOCATION");
				mMyLocation = new TargetLocation("Current Location");
				mMyLocation.setLongitude(coordinates[0]);
				mMyLocation.setLatitude(coordinates[1]);
			}
		}
		catch (Exception ign){ }
	}

	/**
	 * Returns null without a current position or for an index past SEARCH_RANGES. Example:
	 * latitude 10 and range 5 km give 10 ± 0.045; the two corners may come out in either order,
	 * and the builder sorts them into southwest and northeast.
	 */
	private LatLngBounds getProximityLatLngBounds(int rangeIndex){
		LatLngBounds result = null;
		if(mMyLocation != null && rangeIndex < SEARCH_RANGES.length){
			double lowerLat = translateLat(mMyLocation.getLatitude(), -SEARCH_RANGES[rangeIndex]);
			double lowerLon = translateLon(mMyLocation.getLongitude(), SEARCH_RANGES[rangeIndex]);

			double upperLat = translateLat(mMyLocation.getLatitude(), SEARCH_RANGES[rangeIndex]);
			double upperLon = translateLon(mMyLocation.getLongitude(), -SEARCH_RANGES[rangeIndex]);

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(new LatLng(lowerLat, lowerLon));
			builder.include(new LatLng(upperLat, upperLon));

			result = builder.build();
		}

		return result;
	}

	/**
	 * Called from onMapReady before any marker is added; clear removes everything drawn on the
	 * map.
	 */
	private void showSearchResults(String searchQuery){
		List<Address> foundAddresses = null;
		Geocoder geocoder = new Geocoder(this.getActivity());

		try {
			mMap.clear();

			//place API search, if enabled.
			if(MapFragment.mUsePlaceAPI && mPreferences.searchType.equals("Proximity")){
				searchPlace();
			}

			//use geocoder
			if(mPreferences.searchType.equals("Best Match") || mMyLocation == null) {
				foundAddresses = geocoder.getFromLocationName(searchQuery, 10);
			}
			else {
				// Otherwise the box widens through 5, 10, 50 and 800 km and then goes unbounded,
				// stopping at the first non-empty result.
				for (int x= 0; x < SEARCH_RANGES.length; x++){
					LatLngBounds proximityLatLngBounds = getProximityLatLngBounds(x);
					if(SEARCH_RANGES[x] == -1.0) {
						foundAddresses = geocoder.getFromLocationName(searchQuery, 10);
					}
					else{
						foundAddresses = geocoder.getFromLocationName(searchQuery, 10,
								proximityLatLngBounds.southwest.latitude, proximityLatLngBounds.southwest.longitude,
								proximityLatLngBounds.northeast.latitude, proximityLatLngBounds.northeast.longitude);
					}
					if(foundAddresses != null && foundAddresses.size() > 0){
						//we have founds list. so no need to check for wider search area.
						break;
					}
				}
			}

			// Each address becomes a marker titled by its feature name, or its first address line
			// when that is empty; the description joins every address line and the country, e.g.
			// "1 Main St\nTown\n" plus the country name.
			if (foundAddresses != null && foundAddresses.size() > 0) {
				for(Address address : foundAddresses){
					LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
					String title = address.getFeatureName();
					if(title == null || title.length() == 0)
						title = address.getAddressLine(0);
					String strAdd = "";

					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++){
						strAdd += address.getAddressLine(i) + "\n";
					}

					strAdd += address.getCountryName();

					TargetLocation nlocation = new TargetLocation(title);
					nlocation.setDescription(strAdd);
					nlocation.setLatitude(address.getLatitude());
					nlocation.setLongitude(address.getLongitude());

					addLocationMarker(nlocation);
				}
			} else {
				this.ShowToastMessage("No matching locations found for: \n" + searchQuery);
			}
		}
		catch (IOException ex) {
			this.ShowToastMessage("Search failed. Can you please make sure WiFi or Data Connection is ON?");
		}catch (Exception ex){
			this.ShowToastMessage("Search failed with error: " + ex.getMessage());
		}
	}

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Looks a place up by its Places ID asynchronously; on success the first place becomes a
	 * marker, and the buffer is released whether or not the lookup succeeded.
	 */
	protected void addLocationMarker(String placeId){
		Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId)
				.setResultCallback(new ResultCallback<PlaceBuffer>() {
					@Override
					public void onResult(PlaceBuffer places) {
						if (places.getStatus().isSuccess()) {
							addLocationMarker(new TargetLocation(places.get(0)));
						}
						places.release();
					}
				});
	}

	/**
	 * With the "Default" icon style, the location's own icon is used unless it is the generic
	 * ic_dir_default, in which case a pin of random hue (0 to 359) is used at 0.8 opacity;
	 * otherwise the map icon resource, or a random-hue pin, at full opacity.
	 */
	protected void addLocationMarker(TargetLocation targetLocation) {
		BitmapDescriptor icon;
		float opacity = 1f;
		LatLng targetPosition = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
		if(mPreferences.mapIconsType.equals("Default")){
			if(targetLocation.getIconResource() != R.drawable.ic_dir_default) {
				icon = BitmapDescriptorFactory.fromResource(targetLocation.getIconResource());
			}
			else {
				int hue = new Random().nextInt(360);
				icon = BitmapDescriptorFactory.defaultMarker(hue);
			}
			opacity = 0.8f;
		} else {
			if(targetLocation.getMapIconResource() != 0) {
				icon = BitmapDescriptorFactory.fromResource(targetLocation.getMapIconResource());
			}
			else {
				int hue = new Random().nextInt(360);
				icon = BitmapDescriptorFactory.defaultMarker(hue);
			}
		}

		MarkerOptions markerOptions = new MarkerOptions()
				.position(targetPosition)
				.title(targetLocation.getLocationName())
				.snippet(getLocationSnippet(targetLocation))
				.draggable(true)
				.alpha(opacity)
				.icon(icon);

		Marker marker = mMap.addMarker(markerOptions);

		// For mobile locations the name holds a phone number; the title becomes the contact's name
		// or number and the icon their thumbnail.
		if(targetLocation.isMobile()){
			String phoneNumber = targetLocation.getLocationName();
			marker.setTitle(ContactsHelper.getContactNameOrNumber(getActivity(), phoneNumber));
			Bitmap userBmp = ContactsHelper.getUserLocationThumbnail(getActivity(), phoneNumber);
			icon = BitmapDescriptorFactory.fromBitmap(userBmp);
			marker.setIcon(icon);
		}

		try{
			marker.showInfoWindow();
		}
		catch (Exception ign){ }

		// Appended to both lists together so marker i and location i stay paired.
		mMarkers.add(marker);
		mTargetLocations.add(targetLocation);
	}

	/**
	 * Linear scan; with duplicate names the last match wins, and null means no match.
	 */
	protected TargetLocation getLocationByName(String locationName){
		TargetLocation location = null;
		for (TargetLocation cLocation : mTargetLocations){
			if(cLocation.getLocationName().equals(locationName)){
				location = cLocation;
			}
		}
		return location;
	}

	/**
	 * An unknown name gives index -1 and so a null marker.
	 */
	protected Marker getLocationMarker(String locationName){
		Marker lMarker = null;
		int lMarkerIndex = mTargetLocations.indexOf(getLocationByName(locationName));
		if(lMarkerIndex >= 0) {
			lMarker = mMarkers.get(lMarkerIndex);
		}
		return lMarker;
	}

	public String getLocationSnippet(TargetLocation location){
		// Subtitle, a newline only if the subtitle is not blank, then the description; every
		// location other than the current one gets a distance line in front, scaled by 0.001 and
		// shown in km to two places, e.g. 1234.5 gives "Distance: 1.23km \n...".
		String result = location.getSubtitle() + (location.getSubtitle().trim().length() > 0 ? "\n" : "") + location.getDescription();
		if(mMyLocation != null && location != mMyLocation) {
			float distance = location.distanceTo(mMyLocation);
			result = "Distance: " + String.format("%.2f", 0.001d * distance) + "km \n" + result;
		}
		return result;
	}

	/**
	 * The dialog opens at the camera's centre, but the saved position comes from the next map
	 * click handled in onMapClick.
	 */
	public void addNewLocation(){
		if(mMap != null){
			CameraPosition mapCenter = mMap.getCameraPosition();
			final AddMapLocationDlg addLocDialog = new AddMapLocationDlg(this.getActivity());
			addLocDialog.setOnDialogCloseListener(new OnDialogCloseListener() {
				@Override
				public void onDialogClose() {
					TargetLocation newLocation = addLocDialog.getNewLocation();
					if(newLocation != null){
						MapFragment.this.ShowToastMessage("Click on the target location on map to add Maker.");
						newLocationEntryMode = true;
						MapFragment.this.newLocation = newLocation;
					}
				}
			});
			addLocDialog.ShowDialog(mapCenter.target, "", null);
		}
	}

	public void setMapMode() {
		if(mMap != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setTitle("Map Type")
					.setItems(R.array.mapTypes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// List positions 1, 2 and 3 select the hybrid (4), satellite (2) and
							// terrain (3) map types; any other position selects normal (1).
							if(which == 1){
								mMap.setMapType(4);
							}
							else if(which == 2){
								mMap.setMapType(2);
							}
							else if(which == 3){
								mMap.setMapType(3);
							}
							else{
								mMap.setMapType(1);
							}
						}
					});
			builder.show();
		}
	}

	/**
	 * No markers leaves the camera unchanged; one marker is centred at zoom 15; more are fitted
	 * into their bounds with 200 px padding.
	 */
	public void setMapViewLevel(){
		if(mMarkers.size() > 0){
			LatLngBounds mapBounds;
			if(mMarkers.size() == 1){
				//if only one location. so try to keep in center.
				Marker marker = mMarkers.get(0);
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(marker.getPosition().latitude, marker.getPosition().longitude),
						15.0f));
			}
			else{
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				for (Marker marker : mMarkers){
					boundsBuilder.include(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
				}
				mapBounds = boundsBuilder.build();
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 200));
			}
		}
	}

	protected void ShowToastMessage(String message){
		Toast toast = Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * Invoked from showSearchResults only in Proximity mode with mUsePlaceAPI set; it adds no
	 * markers itself.
	 */
	public void searchPlace(){
	}

	/**
	 * Moves latitude away from the equator for positive distances and towards it for negative
	 * ones; zero counts as southern. Example: -20 with 5 km gives -20.045. Results are not clamped
	 * to ±90.
	 */
	private static double translateLat(double lat, double distanceInKm){
		double result;

		if(lat > 0){
			result = lat + (distanceInKm * LAT_DEG_PER_KM);
		}else{
			result = lat - (distanceInKm * LAT_DEG_PER_KM);
		}

		return result;
	}

	/**
	 * Same rule for longitude using LON_DEG_PER_KM: positive distances move away from 0, and zero
	 * counts as western; results are not wrapped at ±180.
	 */
	private static double translateLon(double lon, double distanceInKm){
		double result;

		if(lon > 0){
			result = lon + (distanceInKm * LON_DEG_PER_KM);
		}else{
			result = lon - (distanceInKm * LON_DEG_PER_KM);
		}

		return result;
	}
}
