package com.torrelix.jcompass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.fragment.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationsMapActivityTest.FakeGeocoder.class)
public class LocationsMapActivityTest {

	/**
	 * Robolectric's ShadowGeocoder answers only the listener variants; the app asks synchronously.
	 * This one answers from a list: the addresses inside the asked box (all with no box).
	 */
	@Implements(Geocoder.class)
	public static class FakeGeocoder {
		static final List<Address> answers = new ArrayList<>();
		static final List<double[]> boxes = new ArrayList<>();
		static boolean offline;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max, double south, double west,
				double north, double east) throws IOException {
			if (offline)
				throw new IOException("no network");
			boxes.add(new double[] { south, west, north, east });
			List<Address> found = new ArrayList<>();
			for (Address a : answers)
				if (south == 0 && north == 0 || a.getLatitude() >= south && a.getLatitude() <= north
						&& a.getLongitude() >= west && a.getLongitude() <= east)
					found.add(a);
			return found;
		}
	}

	private Application app;
	private LocationFactory factory;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		FakeGeocoder.answers.clear();
		FakeGeocoder.boxes.clear();
		FakeGeocoder.offline = false;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		factory = new LocationFactory(app);
	}

	@After
	public void tearDown() {
		factory.close();
	}

	private void save(String name, double lat, double lon, float accuracy) {
		TargetLocation l = new TargetLocation(name);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		factory.saveLocation(l);
	}

	private LocationsMapActivity start(Intent intent) {
		intent.setClass(app, LocationsMapActivity.class);
		return Robolectric.buildActivity(LocationsMapActivity.class, intent).setup().get();
	}

	private static Intent userAt(double lat, double lon) {
		return new Intent().putExtra("USER_LOCATION", new double[] { lon, lat });
	}

	private static GoogleMap map(LocationsMapActivity activity) {
		return map((MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment));
	}

	private static GoogleMap map(MapFragment fragment) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(m -> map[0] = m);
		return map[0];
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers())
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}

	private static void menu(Activity activity, int id) {
		Toolbar toolbar = activity.findViewById(R.id.tlbBottom);
		assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	private static Address address(String feature, String line, double lat, double lon) {
		Address address = new Address(Locale.US);
		address.setFeatureName(feature);
		address.setAddressLine(0, line);
		address.setCountryName("France");
		address.setLatitude(lat);
		address.setLongitude(lon);
		return address;
	}

	private static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	// Saved places and the user become markers, snippets give the distance, a tap draws the path line
	@Test
	public void savedLocationsBecomeMarkersWithDistancesUserMarkerAndPathLine() {
		save("Home", 1.0, 0.0, 0f);
		save("North", 5.0, 5.0, 0f); // not a physical place: no marker
		GoogleMap map = map(start(userAt(0.0, 0.0)));

		assertEquals(2, map.getMarkers().size());
		assertEquals("Distance: 110.57km \n", marker(map, "Home").getSnippet());
		assertEquals("", marker(map, "Current Location").getSnippet());
		assertTrue(map.getPolylines().isEmpty());
		map.performMarkerClick(marker(map, "Home"));
		assertEquals(1, map.getPolylines().size());
		assertEquals(new LatLng(0.0, 0.0), map.getPolylines().get(0).getPoints().get(0));
		assertEquals(new LatLng(1.0, 0.0), map.getPolylines().get(0).getPoints().get(1));

		// Both settings off: no user marker, no line
		prefs().putBoolean("mapShowCurrentLocation", false).putBoolean("mapShowPathLine", false).commit();
		map = map(start(userAt(0.0, 0.0)));
		assertNull(marker(map, "Current Location"));
		map.performMarkerClick(marker(map, "Home"));
		assertTrue(map.getPolylines().isEmpty());
	}

	// The accuracy circle is drawn for accuracies over 5 m, one at a time
	@Test
	public void markerTapDrawsAccuracyCircleOver5Metres() {
		save("Home", 1.0, 0.0, 50f);
		save("Shop", 2.0, 0.0, 5f);
		GoogleMap map = map(start(new Intent()));

		map.performMarkerClick(marker(map, "Home"));
		assertEquals(1, map.getCircles().size());
		Circle circle = map.getCircles().get(0);
		assertEquals(50.0, circle.getRadius(), 0.001);
		assertEquals(new LatLng(1.0, 0.0), circle.getCenter());
		map.performMarkerClick(marker(map, "Shop"));
		assertTrue(map.getCircles().isEmpty());
	}

	// Add Location's dialog, then a map tap saves the place where tapped, also without
	// location permission
	@Test
	public void addLocationDialogThenMapTapSavesLocation() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationsMapActivity activity = start(new Intent());
		GoogleMap map = map(activity);
		menu(activity, R.id.mnuAddLocation);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnNewLocationSave).performClick();
		EditText name = dialog.findViewById(R.id.txtLocationName);
		assertNotNull(name.getError());
		assertTrue(dialog.isShowing());
		name.setText("Cafe");
		dialog.findViewById(R.id.btnNewLocationSave).performClick();
		assertEquals("Click on the target location on map to add Maker.", ShadowToast.getTextOfLatestToast());

		map.performMapClick(new LatLng(2.0, 3.0));
		map.performMapClick(new LatLng(4.0, 4.0)); // only the first tap places it
		assertEquals(1, map.getMarkers().size());
		assertEquals(new LatLng(2.0, 3.0), marker(map, "Cafe").getPosition());
		List<TargetLocation> saved = factory.getAvailableSourceLocations(null);
		assertEquals(1, saved.size());
		assertEquals(2.0, saved.get(0).getLatitude(), 1e-9);
		assertEquals(3.0, saved.get(0).getLongitude(), 1e-9);
	}

	// A target chosen while the map is still loading is shown alone
	@Test
	public void targetChosenBeforeTheMapIsReadyIsShownAlone() {
		save("Home", 1.0, 0.0, 0f);
		save("Shop", 2.0, 0.0, 0f);
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
		MapFragment fragment = new MapFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.setTargetLocation("Shop");
		host.start().resume();

		GoogleMap map = map(fragment);
		assertEquals(1, map.getMarkers().size());
		assertNotNull(marker(map, "Shop"));
	}

	// A dragged marker's place is saved at its new position; a system location is not moved
	@Test
	public void draggingMarkerSavesNewPositionButNotForSystemLocation() {
		save("Home", 1.0, 0.0, 0f);
		save("Qibla", 21.422522, 39.826190, 0f);
		GoogleMap map = map(start(new Intent()));

		map.performMarkerDrag(marker(map, "Home"), new LatLng(5.0, 6.0));
		map.performMarkerDrag(marker(map, "Qibla"), new LatLng(7.0, 8.0));
		TargetLocation home = factory.getLocationByName("Home");
		assertEquals(5.0, home.getLatitude(), 1e-9);
		assertEquals(6.0, home.getLongitude(), 1e-9);
		TargetLocation qibla = factory.getAvailableSourceLocations("name = 'Qibla'").get(0);
		assertEquals(21.422522, qibla.getLatitude(), 1e-9);
	}

	// The map type dialog sets each type
	@Test
	public void mapTypeDialogSetsEachType() {
		LocationsMapActivity activity = start(new Intent());
		GoogleMap map = map(activity);
		int[] expected = { 1, 4, 2, 3 }; // Normal, Hybrid, Satellite, Terrain
		for (int which = 3; which >= 0; which--) {
			menu(activity, R.id.mnuMapMode);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			assertEquals(expected[which], map.getMapType());
		}
	}

	// A search shows the geocoder's matches; tapping one opens the add dialog and saves it;
	// no match and no network are told
	@Test
	public void searchShowsMatchesAndTappedMatchIsSaved() {
		FakeGeocoder.answers.add(address("Eiffel Tower", "Champ de Mars", 48.858, 2.294));
		FakeGeocoder.answers.add(address("", "Rue Cler", 48.856, 2.306));
		GoogleMap map = map(start(search("eiffel")));

		assertEquals(2, map.getMarkers().size());
		assertEquals("Champ de Mars\nFrance", marker(map, "Eiffel Tower").getSnippet());
		assertNotNull(marker(map, "Rue Cler"));
		Marker tapped = marker(map, "Eiffel Tower");
		map.performMarkerClick(tapped);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Eiffel Tower", ((EditText) dialog.findViewById(R.id.txtLocationName)).getText().toString());
		dialog.findViewById(R.id.btnNewLocationSave).performClick();
		TargetLocation saved = factory.getLocationByName("Eiffel Tower");
		assertEquals(48.858, saved.getLatitude(), 1e-9);
		assertEquals(2.294, saved.getLongitude(), 1e-9);
		assertEquals("Champ de Mars\nFrance", saved.getDescription());
		assertFalse(map.getMarkers().contains(tapped)); // replaced by the saved place's marker
		assertNotNull(marker(map, "Eiffel Tower"));

		FakeGeocoder.answers.clear();
		map = map(start(search("nowhere")));
		assertTrue(map.getMarkers().isEmpty());
		assertEquals("No matching locations found for: \nnowhere", ShadowToast.getTextOfLatestToast());
		FakeGeocoder.offline = true;
		start(search("eiffel"));
		assertEquals("Search failed. Can you please make sure WiFi or Data Connection is ON?",
				ShadowToast.getTextOfLatestToast());
	}

	// The proximity search widens its box (5, 10, 50, 800 km, then unbounded) until it finds something
	@Test
	public void proximitySearchWidensRangeUntilFound() {
		prefs().putString("searchType", "Proximity").commit();
		FakeGeocoder.answers.add(address("Near", "Near St", 10.3, 20.0)); // ~33 km north
		GoogleMap map = map(start(search("near").putExtras(userAt(10.0, 20.0))));
		assertEquals(3, FakeGeocoder.boxes.size());
		assertEquals(10.0 - 0.045045, FakeGeocoder.boxes.get(0)[0], 1e-5);
		assertEquals(10.0 + 0.45045, FakeGeocoder.boxes.get(2)[2], 1e-5);
		assertEquals(1, map.getMarkers().size()); // the user's marker is left out of results
		assertTrue(marker(map, "Near").getSnippet().startsWith("Distance: 33."));

		FakeGeocoder.answers.set(0, address("Far", "Far St", 30.0, 20.0));
		FakeGeocoder.boxes.clear();
		map = map(start(search("far").putExtras(userAt(10.0, 20.0))));
		assertEquals(5, FakeGeocoder.boxes.size());
		assertNotNull(marker(map, "Far"));
	}

	// The settings screen changes the map settings; returning (result 100) applies them
	@Test
	public void mapSettingsAreAppliedOnReturn() {
		save("Home", 1.0, 0.0, 50f);
		save("Shop", 2.0, 0.0, 0f);
		LocationsMapActivity activity = start(userAt(0.0, 0.0));
		GoogleMap map = map(activity);
		map.performMarkerClick(marker(map, "Shop"));
		assertEquals(1, map.getPolylines().size());

		menu(activity, R.id.mnuPreferences);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LocationMapPrefActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);
		LocationMapPrefActivity prefs = Robolectric.buildActivity(LocationMapPrefActivity.class, started.intent).setup().get();
		PreferenceFragment screen = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
		for (String key : new String[] { "mapShowCurrentLocation", "mapShowAccuracyCircle", "mapShowPathLine" })
			((CheckBoxPreference) screen.findPreference(key)).setChecked(false);
		assertNotNull(marker(map, "Current Location"));

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertNull(marker(map, "Current Location"));
		map.performMarkerClick(marker(map, "Home"));
		assertTrue(map.getCircles().isEmpty());
		assertTrue(map.getPolylines().isEmpty());
	}
}
