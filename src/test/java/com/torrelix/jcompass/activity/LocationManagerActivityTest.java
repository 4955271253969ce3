package com.torrelix.jcompass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.ui.DynamicListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerActivityTest {

	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private File csv;
	private LocationManagerActivity activity;
	private DynamicListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		csv = new File(tmp.getRoot(), "locations.csv");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("importFilePath", csv.getPath()).commit();
		// Saved as the add dialog saves them: sort order 0
		LocationFactory factory = new LocationFactory(app);
		for (String name : new String[] { "Home", "Office", "Cafe" }) {
			TargetLocation loc = new TargetLocation(name);
			loc.setLatitude(10);
			loc.setLongitude(20);
			loc.setLocationType("Other");
			factory.saveLocation(loc);
		}
		factory.close();
	}

	/** Starts the screen as the compass drawer does: with the user's position [lon, lat]. */
	private void start(boolean storageGranted) {
		if (storageGranted)
			shadowOf(app).grantPermissions(STORAGE);
		Intent intent = new Intent(app, LocationManagerActivity.class)
				.putExtra("USER_LOCATION", new double[] { 2.35, 48.85 });
		activity = Robolectric.buildActivity(LocationManagerActivity.class, intent).setup().get();
		list = activity.findViewById(R.id.listView);
		layoutList();
	}

	private void layoutList() {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void menu(int id) {
		assertTrue(shadowOf(activity).clickMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Titles the list's rows show. */
	private List<String> shown() {
		layoutList();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	private List<TargetLocation> stored() {
		LocationFactory factory = new LocationFactory(app);
		List<TargetLocation> locations = factory.getAvailableSourceLocations(null);
		factory.close();
		return locations;
	}

	private List<String> storedNames() {
		List<String> names = new ArrayList<>();
		for (TargetLocation loc : stored())
			names.add(loc.getLocationName());
		return names;
	}

	private TargetLocation storedByName(String name) {
		LocationFactory factory = new LocationFactory(app);
		TargetLocation loc = factory.getLocationByName(name);
		factory.close();
		return loc;
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static CharSequence error(Dialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getError();
	}

	private void touch(int action, View row) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 100, row.getTop() + row.getHeight() / 2f, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void dragOverListSwapsRowsAndStoresOrder() {
		start(true);
		assertEquals(Arrays.asList("Home", "Office", "Cafe"), shown());

		View first = list.getChildAt(0);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getItemIdAtPosition(0)));
		touch(MotionEvent.ACTION_MOVE, list.getChildAt(1));
		touch(MotionEvent.ACTION_UP, list.getChildAt(1));

		assertEquals(Arrays.asList("Office", "Home", "Cafe"), shown());
		assertEquals(Arrays.asList("Office", "Home", "Cafe"), storedNames());
		// The drag has ended: a further move swaps nothing
		touch(MotionEvent.ACTION_MOVE, list.getChildAt(2));
		assertEquals(Arrays.asList("Office", "Home", "Cafe"), shown());
	}

	@Test
	public void editDialogChangesLocationAndRowShowsIt() {
		start(true);
		long id = storedByName("Office").getDatabaseID();

		list.getChildAt(1).findViewById(R.id.edit_loc).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Office", ((EditText) dialog.findViewById(R.id.txtLocationName)).getText().toString());
		type(dialog, R.id.txtLocationName, "Work");
		type(dialog, R.id.txtLocationLatitude, "48.5");
		dialog.findViewById(R.id.btnNewLocationSave).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("Home", "Work", "Cafe"), shown());
		TargetLocation work = storedByName("Work");
		assertEquals(id, work.getDatabaseID());
		assertEquals(48.5, work.getLatitude(), 1e-9);
		assertNull(storedByName("Office"));
	}

	@Test
	public void deleteAsksAndRemoves() {
		start(true);

		list.getChildAt(0).findViewById(R.id.delete_loc).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete Home location?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, stored().size());

		list.getChildAt(0).findViewById(R.id.delete_loc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("Office", "Cafe"), shown());
		assertEquals(Arrays.asList("Office", "Cafe"), storedNames());
	}

	@Test
	public void addDialogRefusesEmptyNameBadPhoneNumberAndMissingCoordinates() {
		start(true);
		menu(R.id.mnuAddLocation);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View save = dialog.findViewById(R.id.btnNewLocationSave);

		save.performClick();
		assertEquals("Please enter location name.", error(dialog, R.id.txtLocationName));
		assertEquals("Latitude is required.", error(dialog, R.id.txtLocationLatitude));
		assertEquals("Longitude is required.", error(dialog, R.id.txtLocationLongitude));

		// Mobile mode needs no coordinates but a phone number
		type(dialog, R.id.txtLocationName, "Park");
		((RadioButton) dialog.findViewById(R.id.rdoTypeMobile)).setChecked(true);
		assertEquals(View.GONE, dialog.findViewById(R.id.txtLocationLatitude).getVisibility());
		save.performClick();
		assertEquals("Please enter valid phone number.", error(dialog, R.id.txtLocationName));

		// A sign or a point alone is no coordinate
		((RadioButton) dialog.findViewById(R.id.rdoTypeGeoLocation)).setChecked(true);
		type(dialog, R.id.txtLocationLatitude, "-");
		type(dialog, R.id.txtLocationLongitude, ".");
		save.performClick();
		assertEquals("Please enter valid latitude.", error(dialog, R.id.txtLocationLatitude));
		assertEquals("Please enter valid longitude.", error(dialog, R.id.txtLocationLongitude));

		assertTrue(dialog.isShowing());
		assertEquals(3, stored().size());
	}

	@Test
	public void addDialogSavesValidEntry() {
		start(true);
		menu(R.id.mnuAddLocation);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.txtLocationName, " Park ");
		// A locale's decimal comma is read as a point
		type(dialog, R.id.txtLocationLatitude, "51,5");
		type(dialog, R.id.txtLocationLongitude, "-0.12");
		dialog.findViewById(R.id.btnNewLocationSave).performClick();

		assertFalse(dialog.isShowing());
		assertTrue(shown().contains("Park"));
		TargetLocation park = storedByName("Park");
		assertEquals(51.5, park.getLatitude(), 1e-9);
		assertEquals(-0.12, park.getLongitude(), 1e-9);
		assertFalse(park.isMobile());
	}

	@Test
	public void exportWritesCsvThatImportReadsBack() throws Exception {
		start(true);
		menu(R.id.mnuExport);
		assertEquals("Locations export to following file:\n" + csv.getPath(), ShadowToast.getTextOfLatestToast());
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		assertEquals(4, lines.size());
		assertTrue(lines.get(0).startsWith("\"Name\",\"Latitude\",\"Longitude\""));

		// Home moves, Lake is new, Qibla is a system name
		List<String> edited = new ArrayList<>(lines);
		edited.set(1, lines.get(1).replace("\"10.0\"", "\"33.3\""));
		edited.add("Lake,5.5,6.5,0,0,Other,by the water");
		edited.add("Qibla,1,1,0,0,Other,moved");
		Files.write(csv.toPath(), edited, StandardCharsets.UTF_8);
		menu(R.id.mnuImport);

		assertEquals("5 location(s) imported/updated successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Home", "Office", "Cafe", "Lake"), storedNames());
		assertEquals(33.3, storedByName("Home").getLatitude(), 1e-9);
		assertEquals(10.0, storedByName("Office").getLatitude(), 1e-9);
		assertEquals("by the water", storedByName("Lake").getDescription());
		assertEquals(Arrays.asList("Home", "Office", "Cafe", "Lake"), shown());
	}

	@Test
	public void importSaysWhenFileIsMissingOrARowDoesNotParse() throws Exception {
		start(true);
		menu(R.id.mnuImport);
		assertEquals("Locations file not found under following path:\n" + csv.getPath(),
				ShadowToast.getTextOfLatestToast());

		Files.write(csv.toPath(), Arrays.asList("Name,Latitude,Longitude,Altitude,Time,Type,Description",
				"Lake,5.5,6.5,0,0,Other,d", "Bad,north,6.5,0,0,Other,d", "Hill,7,8,0,0,Other,d"),
				StandardCharsets.UTF_8);
		menu(R.id.mnuImport);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import failed with error:\n"));
		// Rows before the bad one stay saved; the import stops there
		assertEquals(Arrays.asList("Home", "Office", "Cafe", "Lake"), storedNames());
	}

	@Test
	public void exportWaitsForStoragePermissionThenRuns() {
		start(false);
		menu(R.id.mnuExport);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(5002, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertFalse(csv.exists());

		shadowOf(app).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(5002, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(csv.exists());
	}

	@Test
	public void shareSendsTheCsv() throws Exception {
		start(true);
		menu(R.id.mnuShare);

		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		// A content URI that the receiving app may read
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
			assertTrue(file.moveToFirst());
			assertEquals("locations.csv", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(csv.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
		assertEquals(4, Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8).size());
	}

	@Test
	public void searchItemSendsQueryAndUserPositionToMap() throws Exception {
		start(true);
		// The manifest names the map as this screen's searchable; Robolectric's SearchManager
		// answers null, so the info is built from the manifest as Android's search service does.
		PackageManager pm = activity.getPackageManager();
		String searchable = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA)
				.metaData.getString("android.app.default_searchable");
		ComponentName map = new ComponentName(activity, searchable.startsWith(".")
				? activity.getPackageName() + searchable : searchable);
		assertEquals(LocationsMapActivity.class.getName(), map.getClassName());
		int xml = pm.getActivityInfo(map, PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable");
		XmlResourceParser parser = activity.getResources().getXml(xml);
		while (parser.next() != XmlResourceParser.START_TAG) ;
		Constructor<SearchableInfo> info = SearchableInfo.class.getDeclaredConstructor(
				android.content.Context.class, AttributeSet.class, ComponentName.class);
		info.setAccessible(true);

		// The options menu as the window builds it
		Menu menu = new PopupMenu(activity, list).getMenu();
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		search.setSearchableInfo(info.newInstance(activity, Xml.asAttributeSet(parser), map));
		search.setQuery("harbour", true);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		assertEquals(map, intent.getComponent());
		assertEquals("harbour", intent.getStringExtra(SearchManager.QUERY));
		assertTrue(Arrays.equals(new double[] { 2.35, 48.85 }, intent.getDoubleArrayExtra("USER_LOCATION")));
	}
}
