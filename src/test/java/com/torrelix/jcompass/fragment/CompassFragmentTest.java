package com.torrelix.jcompass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.activity.CompassActivity;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.ui.SeaStateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

/** The rules the compass screen rests on: smoothing, sectors, fallbacks, calibration threshold. */
@RunWith(RobolectricTestRunner.class)
public class CompassFragmentTest {

	Application app;
	ActivityController<CompassActivity> controller;
	CompassActivity activity;
	CompassFragment fragment;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	void start() {
		controller = Robolectric.buildActivity(CompassActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof CompassFragment)
				fragment = (CompassFragment) f;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String title() {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
	}

	@Test
	public void smoothingMovesHalfwayTheShortWayAndJumpsOnBigTurns() {
		CompassFragment f = new CompassFragment();
		assertEquals(110, f.SmoothCompassValue(100, 120), 0);
		assertEquals(5, f.SmoothCompassValue(350, 20), 0);
		assertEquals(5, f.SmoothCompassValue(20, 350), 0);
		assertEquals(0, f.SmoothCompassValue(350, 10), 0);
		assertEquals(170, f.SmoothCompassValue(10, 170), 0);
		assertEquals(190, f.SmoothCompassValue(20, 190), 0);
	}

	@Test
	public void azimuthLineNamesTheSector() {
		start();
		int[] azimuths = { 22, 23, 67, 68, 112, 113, 157, 158, 202, 203, 247, 248, 292, 293, 337, 338, -30 };
		String[] lines = { "22° N", "23° NE", "67° NE", "68° E", "112° E", "113° SE", "157° SE",
				"158° S", "202° S", "203° SW", "247° SW", "248° W", "292° W", "293° NW", "337° NW",
				"338° N", "330° NW" };
		for (int i = 0; i < azimuths.length; i++) {
			fragment.UpdateOrientationView(new int[] { azimuths[i], 4, -5 });
			assertEquals("Azimuth: " + lines[i] + ", Pitch:4, Roll: -5\n", text(R.id.txtLocationInfo));
		}
	}

	@Test
	public void unknownTargetAndNoLocationFallBackToMagneticNorth() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start();
		assertEquals("Current location not available.", text(R.id.txtSourceLocation));

		fragment.setTargetLocation("Atlantis");
		assertEquals("Magnetic North", title());
		assertEquals("Magnetic North", PreferenceManager.getDefaultSharedPreferences(app)
				.getString("destinationLocaiton", null));

		fragment.setTargetLocation("Qibla");
		fragment.onSensorChanged(new float[] { 40, 0, 0 }, new float[] { 0, 30, -40 });
		assertEquals("Qibla", title());
		fragment.onSensorChanged(new float[] { 60, 0, 0 }, new float[] { 0, 30, -40 });
		assertEquals("Magnetic North", title());
	}

	@Test
	public void calibrationNeedsSeventyMicroTesla() {
		start();
		fragment.UpdateAmbientMagneticNoise(new float[] { 0, 69.9f, 0 });
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgMagneticNoiseWarning).getVisibility());
		activity.findViewById(R.id.txtMagneticNoise).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		fragment.UpdateAmbientMagneticNoise(new float[] { 0, 70, 0 });
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgMagneticNoiseWarning).getVisibility());
		activity.findViewById(R.id.txtMagneticNoise).performClick();
		assertEquals("Calibrate your Compass", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void seaStateReachesTheNoiseAtOnceWithAnimationsOff() throws Exception {
		start();
		ValueAnimator.setDurationScale(0);
		try {
			fragment.UpdateAmbientMagneticNoise(new float[] { 0, 130, 0 });
			View sea = activity.findViewById(R.id.txtMagneticNoise);
			sea.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
			Field roughness = SeaStateView.class.getDeclaredField("mRoughness");
			roughness.setAccessible(true);
			assertEquals(1f, roughness.getFloat(sea), 1e-6);
		} finally {
			ValueAnimator.setDurationScale(1);
		}
	}

	@Test
	public void myLocationDialogClosedWithBackIsNotOpen_locationWithAFixSerializes() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.mnuMyLocation);
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fragment.mLocationInfoDlg.isDialogOpen());

		Location fix = new Location("gps");
		fix.setLatitude(51.5);
		UserLocation location = new UserLocation(fix);
		location.setGsmCellLocation(new GsmCellLocation());
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(location);
	}
}
