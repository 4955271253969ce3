package com.torrelix.jcompass.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.listeners.OnLocationChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

	Application app;
	ShadowLocationManager providers;
	final List<Location> reported = new ArrayList<>();
	final OnLocationChangeListener listener = new OnLocationChangeListener() {
		public void onChange(UserLocation location) {
			reported.add(location.getLocation());
		}

		public void onProviderChange(UserLocation location) {
		}
	};

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		providers = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		providers.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		providers.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(22, 11);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCellLocation(cell);
		shadowOf(phone).setNetworkOperator("310260");
	}

	void fix(String provider, float accuracy, long time, double latitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(-0.12);
		fix.setAccuracy(accuracy);
		fix.setTime(time);
		// Updates were asked for at most once a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		providers.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void worseFixIsNotTakenButASignificantlyNewerOneIs() {
		UserLocation user = new LocationManager(app, listener).start(true);
		long now = System.currentTimeMillis();
		fix("gps", 5, now, 51.5);
		fix("network", 500, now + 10000, 51.6);
		assertEquals(1, reported.size());
		assertEquals(51.5, user.getLocation().getLatitude(), 1e-9);

		fix("network", 500, now + 3 * 60000, 51.7);
		assertEquals(2, reported.size());
		assertEquals(51.7, user.getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void fixIsKeptForTheCellAndStandsInWhenNoProviderHasOne() {
		LocationManager first = new LocationManager(app, listener);
		first.start(true);
		fix("gps", 5, System.currentTimeMillis(), 51.5);
		first.stop();
		providers.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, null);
		providers.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, null);

		UserLocation user = new LocationManager(app, listener).start(true);
		assertEquals("cell-tower", user.getLocation().getProvider());
		assertEquals(51.5, user.getLocation().getLatitude(), 1e-9);
		assertEquals(310, user.getMcc());
		assertEquals(260, user.getMnc());
	}
}
