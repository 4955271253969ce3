package com.torrelix.jcompass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.CellTowerLocationFactory;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.tracker.manager.ProtocolManager;
import com.torrelix.jcompass.tracker.model.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;

/** The compass screen's features, each through the activity as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

	static final String NUMBER = "+15551234567";
	static final Uri PICKED = Uri.parse("content://com.android.contacts/data/7");

	Application app;
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	ActivityController<CompassActivity> controller;
	CompassActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_CONTACTS);
		TestSupport.Contacts.NUMBERS.put(PICKED, NUMBER);
		shadowOf(SmsManager.getDefault()).clearLastSentDataMessageParams();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	void start() {
		controller = Robolectric.buildActivity(CompassActivity.class).setup();
		activity = controller.get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String title() {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
	}

	/** A flat device (gravity on z) facing the given magnetic heading; field (30 µT, down) */
	void face(double heading, float down) {
		double h = Math.toRadians(heading);
		send(accelerometer, 0, 0, 9.81f);
		send(magnetometer, (float) (-30 * Math.sin(h)), (float) (30 * Math.cos(h)), down);
	}

	void send(Sensor sensor, float... values) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	/** A GPS fix in London, moving at 10 m/s. */
	void fixInLondon() {
		fix(51.5, -0.1276);
	}

	Location fix(double latitude, double longitude) {
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setSpeed(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		idle();
		return fix;
	}

	void waitForSourceText(String part) {
		for (long end = System.currentTimeMillis() + 5000; !text(R.id.txtSourceLocation)
				.contains(part) && System.currentTimeMillis() < end;)
			idle();
	}

	/** A finger's tap at the middle of the view, through the activity. */
	void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void swipe(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
				(fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	IntentForResult nextForResult() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	void pickContact(IntentForResult request) {
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
		idle();
	}

	static Message lastDataSms() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals(NUMBER, sms.getLastSentDataMessageParams().getDestinationAddress());
		return ProtocolManager.getInstance().getProtocol("jsc")
				.decode(sms.getLastSentDataMessageParams().getData());
	}

	/** Runs a view's animation to its end, as the frames drawn meanwhile would. */
	static void finishAnimation(View view) {
		Animation animation = view.getAnimation();
		animation.initialize(view.getWidth(), view.getHeight(), 100, 100);
		Transformation t = new Transformation();
		animation.getTransformation(0, t);
		animation.getTransformation(1000, t);
		idle();
	}

	static float handAngle(View hand) throws Exception {
		Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
		to.setAccessible(true);
		return to.getFloat(hand.getAnimation());
	}

	@Test
	public void sensorReadingTurnsNeedleAndWritesAzimuthLine() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("destinationLocaiton", "Magnetic North").commit();
		start();
		face(0, -40);
		face(100.5, -40);
		// Each raw reading is smoothed: the field vector moves a quarter of the way
		assertTrue(text(R.id.txtLocationInfo).startsWith("Azimuth: 19\u00B0 N, "));
		for (int i = 0; i < 60; i++)
			face(100.5, -40);

		assertTrue(text(R.id.txtLocationInfo).startsWith("Azimuth: 100\u00B0 E, Pitch:0, Roll: 0"));
		assertEquals(-100.5, handAngle(activity.findViewById(R.id.imgCompassHand)), 2);
	}

	/** Istanbul, where magnetic north lies east of true north: the declination is added. */
	@Test
	public void needleShowsTheTrueBearingAndANewTargetMovesItAtOnce() throws Exception {
		TargetLocation park = new TargetLocation("Park");
		park.setLatitude(41.1);
		park.setLongitude(29.05);
		new LocationFactory(app).saveLocation(park);
		start();
		Location here = fix(41.0082, 28.9784);
		for (int i = 0; i < 60; i++)
			face(10.5, -40);
		float declination = new GeomagneticField(41.0082f, 28.9784f, 0, System.currentTimeMillis())
				.getDeclination();
		View hand = activity.findViewById(R.id.imgCompassHand);
		assertEquals(here.bearingTo(new LocationFactory(app).getLocationByName("Qibla"))
				- (10 + declination), handAngle(hand), 1);

		activity.setTargetLocation("Park");
		assertEquals(String.format(" Distance: %.2f km", here.distanceTo(park) / 1000),
				text(R.id.txtTargetDistance));
		assertEquals(here.bearingTo(park) - (10 + declination), handAngle(hand), 0.01);
	}

	@Test
	public void locationFixShowsDistanceSpeedProviderAndPosition() {
		start();
		fixInLondon();

		assertEquals(" Distance: 4794.34 km", text(R.id.txtTargetDistance));
		assertTrue(text(R.id.txtLocationInfo).endsWith("Speed: 36.00 km/h"));
		assertEquals(R.drawable.ic_action_loc_gps, shadowOf(((ImageView) activity
				.findViewById(R.id.imgLocationSource)).getDrawable()).getCreatedFromResId());
		waitForSourceText("Map: ");
		assertEquals("Map: 51.50 N, 0.13 W", text(R.id.txtSourceLocation));
	}

	@Test
	public void firstStartWithProvidersOffShowsTheStoredCellsPosition() {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(22, 11);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		Location sydney = new Location("gps");
		sydney.setLatitude(-33.8568);
		sydney.setLongitude(151.2153);
		new CellTowerLocationFactory(app).saveLocation(11, 22, sydney);
		ShadowLocationManager providers = shadowOf((android.location.LocationManager) app
				.getSystemService(Context.LOCATION_SERVICE));
		providers.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		providers.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
		start();

		waitForSourceText("Map: ");
		assertEquals("Map: 33.86 S, 151.22 E", text(R.id.txtSourceLocation));
	}

	@Test
	public void drawerRowAndTargetDialogChangeTheTarget() {
		start();
		shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(0);
		assertEquals("North", title());

		shadowOf(activity).clickMenuItem(R.id.mnuTargetLocation);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Magnetic North", title());
		assertEquals("Magnetic North", PreferenceManager.getDefaultSharedPreferences(app)
				.getString("destinationLocaiton", null));
	}

	@Test
	public void myLocationDialogSharesSendsAndChangesSource() {
		TargetLocation home = new TargetLocation("Home");
		home.setLatitude(48.85);
		home.setLongitude(2.35);
		new LocationFactory(app).saveLocation(home);
		start();
		fixInLondon();

		shadowOf(activity).clickMenuItem(R.id.mnuMyLocation);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txtLocationDetail)).getText().toString()
				.contains("Latitude: 51.50000"));
		dialog.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm here: "));
		assertEquals("Send", ((TextView) dialog.findViewById(R.id.btnSend)).getText().toString());
		dialog.findViewById(R.id.btnSend).performClick();
		IntentForResult pick = nextForResult();
		assertEquals(25, pick.requestCode);
		pickContact(pick);
		assertEquals("position", lastDataSms().getType());

		shadowOf(activity).clickMenuItem(R.id.mnuMyLocation);
		dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spnLocations)).setSelection(1);
		dialog.findViewById(R.id.btnMyLocationOK).performClick();
		idle();
		assertTrue(text(R.id.txtSourceLocation).startsWith("Home"));
		assertEquals(" Distance: 4496.77 km", text(R.id.txtTargetDistance));
		// With no fix to come, a new target shows its distance at once
		shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(0);
		assertEquals(" Distance: N/A", text(R.id.txtTargetDistance));
	}

	@Test
	public void placePickerResultAndFallbackDialogAddLocations() {
		start();
		shadowOf(activity).clickMenuItem(R.id.mnuAddLocation);
		IntentForResult pick = nextForResult();
		assertEquals(20, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PlacePicker.EXTRA_NAME, "Eiffel Tower")
				.putExtra(PlacePicker.EXTRA_ADDRESS, "Champ de Mars, Paris")
				.putExtra(PlacePicker.EXTRA_LATITUDE, 48.8584)
				.putExtra(PlacePicker.EXTRA_LONGITUDE, 2.2945));
		idle();
		assertEquals("Eiffel Tower", title());
		assertEquals(7, ((ListView) activity.findViewById(R.id.list_slidermenu)).getCount());

		shadowOf(app).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.mnuAddLocation);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtLocationName)).setText("Cabin");
		((EditText) dialog.findViewById(R.id.txtLocationLatitude)).setText("46.5");
		((EditText) dialog.findViewById(R.id.txtLocationLongitude)).setText("7.9");
		dialog.findViewById(R.id.btnNewLocationSave).performClick();
		idle();
		assertEquals("Cabin", title());
		assertEquals(8, ((ListView) activity.findViewById(R.id.list_slidermenu)).getCount());
	}

	@Test
	public void addMobileFromContactsThenRefreshSendsRequest() {
		start();
		shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(4);
		IntentForResult pick = nextForResult();
		assertEquals(30, pick.requestCode);
		pickContact(pick);

		assertEquals(NUMBER, title());
		assertTrue(new LocationFactory(app).getLocationByName(NUMBER).isMobile());
		activity.invalidateOptionsMenu();
		idle();
		assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnuRefreshTarget).isVisible());
		shadowOf(activity).clickMenuItem(R.id.mnuRefreshTarget);
		assertEquals("positionSingle", lastDataSms().get("command"));
	}

	@Test
	public void shareDirectionsAndCalibrationDialog() {
		start();
		fixInLondon();
		shadowOf(activity).clickMenuItem(R.id.mnuShareLocation);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Here is Qibla:\nhttp://maps.google.com/maps?q=21.422522,39.82619(Qibla)&z=15",
				share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.mnuMapMode);
		assertEquals("http://maps.google.com/maps?saddr=51.5,-0.1276&daddr=21.422522,39.82619",
				shadowOf(activity).getNextStartedActivity().getDataString());

		face(0, -80);
		assertEquals("85 \n\u00B5T", text(R.id.txtMagneticNoise));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgMagneticNoiseWarning).getVisibility());
		activity.findViewById(R.id.txtMagneticNoise).performClick();
		assertEquals("Calibrate your Compass", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void tapStepsHeadingAndSwipesFlipViews() {
		start();
		View dial = activity.findViewById(R.id.imgCompassBack);
		tap(dial);
		tap(dial);
		assertTrue(text(R.id.txtLocationInfo).startsWith("Azimuth: 50\u00B0 NE"));

		// Straight down: the compass flips to the constellations
		swipe(dial, 100, 100, 100, 400);
		finishAnimation(activity.findViewById(R.id.frmCompassContainer));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewConstellations).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.viewCompass).getVisibility());
		// Right to left: the constellations flip to their map
		swipe(dial, 300, 200, 100, 200);
		finishAnimation(activity.findViewById(R.id.frmConstellationContainer));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgConstellationsMap).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imgConstellationsStars).getVisibility());
	}

	@Test
	public void helpPageAndSettingsWithReloadOnReturn() {
		start();
		fixInLondon();
		shadowOf(activity).clickMenuItem(R.id.mnuHelp);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_res/raw/help.html",
				shadowOf((WebView) help.findViewById(R.id.wbvHelp)).getLastLoadedUrl());

		shadowOf(activity).clickMenuItem(R.id.mnuSettings);
		IntentForResult settings = nextForResult();
		assertEquals(100, settings.requestCode);
		PrefActivity pref = Robolectric.buildActivity(PrefActivity.class, settings.intent).setup().get();
		pref.findPreference("messageLog").performClick(pref.getPreferenceScreen());
		assertEquals(MessageLogActivity.class.getName(),
				shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
		pref.findPreference("setImportFile").performClick(pref.getPreferenceScreen());
		IntentForResult file = shadowOf(pref).getNextStartedActivityForResult();
		shadowOf(pref).receiveResult(file.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/Download/places.csv")));
		assertEquals("/sdcard/Download/places.csv", PreferenceManager.getDefaultSharedPreferences(app)
				.getString("importFilePath", null));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("distanceUnit", "Miles").commit();
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(" Distance: 2979.07 mi", text(R.id.txtTargetDistance));
	}
}
