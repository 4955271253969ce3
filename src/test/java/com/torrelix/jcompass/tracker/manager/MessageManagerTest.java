package com.torrelix.jcompass.tracker.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ListView;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.activity.CompassActivity;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.CellTowerLocationFactory;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.factory.MessageLogFactory;
import com.torrelix.jcompass.tracker.SmsTestSupport;
import com.torrelix.jcompass.tracker.model.Position;
import com.torrelix.jcompass.tracker.protocol.JscProtocol;
import com.torrelix.jcompass.tracker.protocol.StringProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
	private static final String FRIEND = "+15557654321";
	private LocationFactory locations;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		SmsTestSupport.setUp();
		locations = new LocationFactory(App.getContext());
	}

	private static Location fix(double latitude, double longitude) {
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(8);
		fix.setTime(1700000000000L);
		return fix;
	}

	/** Puts the location in cell 4401 (lac 301) of operator 420/01. */
	private static UserLocation inCell(UserLocation location) {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(301, 4401);
		location.setGsmCellLocation(cell);
		location.setMcc(420);
		location.setMnc(1);
		return location;
	}

	@Test
	public void incomingPositionCreatesAMobileTargetAndTheNextMovesIt() throws Exception {
		CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);
		ListView drawer = activity.findViewById(R.id.list_slidermenu);
		int items = drawer.getCount();

		// The compass screen approves the position (it needs no permission) and starts the service
		SmsTestSupport.receive(FRIEND, new JscProtocol().encode(new Position(new UserLocation(fix(24.5, 46.5)))), true);
		SmsTestSupport.runBackgroundService();

		TargetLocation target = locations.getLocationByName(FRIEND);
		assertTrue(target.isMobile());
		assertEquals(24.5, target.getLatitude(), 1e-9);
		assertEquals(46.5, target.getLongitude(), 1e-9);
		assertEquals(8, target.getAccuracy(), 0);
		assertEquals("jsc", target.getProtocol());
		// and reloads its target list
		assertEquals(items + 1, drawer.getCount());
		assertTrue(new MessageLogFactory(App.getContext()).getPendingProcessing().isEmpty());

		SmsTestSupport.receive(FRIEND, new JscProtocol().encode(new Position(new UserLocation(fix(24.6, 46.7)))), true);
		SmsTestSupport.runBackgroundService();

		assertEquals(1, locations.getAvailableSourceLocations(null).size());
		target = locations.getLocationByName(FRIEND);
		assertEquals(24.6, target.getLatitude(), 1e-9);
		assertEquals(46.7, target.getLongitude(), 1e-9);
	}

	@Test
	public void positionWithOnlyACellLandsAtTheCellsSavedPlaceOnceTheCellIsKnown() throws Exception {
		SmsTestSupport.receive(FRIEND, new StringProtocol().encode(new Position(inCell(new UserLocation()))), false);
		MessageManager.getInstance().processPendingApproval(App.getContext());
		SmsTestSupport.runBackgroundService();

		// Unknown cell: no target, the message waits
		assertNull(locations.getLocationByName(FRIEND));
		assertEquals(1, new MessageLogFactory(App.getContext()).getPendingProcessing().size());

		new CellTowerLocationFactory(App.getContext()).saveLocation(4401, 301, fix(21.5, 39.25));
		// Also where the language writes other digits
		Locale.setDefault(new Locale("ar", "EG"));
		MessageManager.getInstance().processPendingApproval(App.getContext());
		SmsTestSupport.runBackgroundService();

		TargetLocation target = locations.getLocationByName(FRIEND);
		assertEquals(21.5, target.getLatitude(), 1e-9);
		assertEquals(39.25, target.getLongitude(), 1e-9);
		assertEquals("cell-tower", target.getProviderType());
	}

	@Test
	public void positionsSouthOrWestKeepTheirOwnCoordinatesAlsoWithAKnownCell() throws Exception {
		new CellTowerLocationFactory(App.getContext()).saveLocation(4401, 301, fix(21.5, 39.25));
		SmsTestSupport.receive(FRIEND, new JscProtocol().encode(new Position(new UserLocation(fix(-34.60, -58.38)))), true);
		MessageManager.getInstance().processPendingApproval(App.getContext());
		SmsTestSupport.runBackgroundService();

		TargetLocation target = locations.getLocationByName(FRIEND);
		assertEquals(-34.60, target.getLatitude(), 1e-9);
		assertEquals(-58.38, target.getLongitude(), 1e-9);

		SmsTestSupport.receive(FRIEND, new JscProtocol().encode(new Position(inCell(new UserLocation(fix(40.71, -74.01))))), true);
		MessageManager.getInstance().processPendingApproval(App.getContext());
		SmsTestSupport.runBackgroundService();

		target = locations.getLocationByName(FRIEND);
		assertEquals(40.71, target.getLatitude(), 1e-9);
		assertEquals(-74.01, target.getLongitude(), 1e-9);
	}
}
