package com.torrelix.jcompass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.activity.CompassActivity;
import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.Permission;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.MessageLogFactory;
import com.torrelix.jcompass.factory.PermissionFactory;
import com.torrelix.jcompass.tracker.SmsTestSupport;
import com.torrelix.jcompass.tracker.channel.DataSmsChannel;
import com.torrelix.jcompass.tracker.manager.MessageManager;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Position;
import com.torrelix.jcompass.tracker.protocol.JscProtocol;
import com.torrelix.jcompass.tracker.protocol.StringProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
	private static final String FRIEND = "+15551234567";
	private Application app;
	private MessageLogFactory log;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		SmsTestSupport.setUp();
		app = (Application) App.getContext();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		log = new MessageLogFactory(app);
	}

	private Notification notification() {
		return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(101);
	}

	/** The phone's own GPS fix, just taken. */
	private Location freshFix() {
		ShadowLocationManager locations = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.713552);
		fix.setLongitude(46.675296);
		fix.setAccuracy(12.4f);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		return fix;
	}

	@Test
	public void dataRequestIsLoggedNotifiedAndOnceAllowedAnsweredWithThePhonesPosition() throws Exception {
		freshFix();
		Robolectric.setupActivity(CompassActivity.class);

		Command request = new Command("positionSingle");
		SmsTestSupport.receive(FRIEND, new JscProtocol().encode(request), true);

		List<MessageLog> pending = log.getPendingApproval();
		assertEquals(1, pending.size());
		assertEquals(FRIEND, pending.get(0).getContact());
		assertEquals(request.getJSON().toString(), pending.get(0).getMessage());
		assertEquals("Location Request", notification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(FRIEND + " has requested your location.", notification().extras.getString(Notification.EXTRA_TEXT));
		// The compass screen hears of the message and asks the user
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.txtWarningMessage)).getText().toString()
				.startsWith(FRIEND + " has requested your location."));

		shadowOf(app).clearStartedServices();
		dialog.findViewById(R.id.btnAllow).performClick();
		SmsTestSupport.runBackgroundService();

		// Answered by data SMS, as the request came
		ShadowSmsManager.DataMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
		assertEquals(FRIEND, sent.getDestinationAddress());
		assertEquals(DataSmsChannel.SMS_DATA_PORT, sent.getDestinationPort());
		Position answer = (Position) new JscProtocol().decode(sent.getData());
		assertEquals(24.713552, answer.getLatitude(), 1e-9);
		assertEquals(46.675296, answer.getLongitude(), 1e-9);
		assertEquals("gps", answer.get("provider"));
		assertEquals(12, answer.getInt("accuracy"));
		List<MessageLog> out = log.getMessageByFilter("direction = " + MessageLog.Direction.Out.ordinal());
		assertEquals(1, out.size());
		assertEquals("position", out.get(0).getType());
		assertEquals(answer.getId(), Position.fromJson(out.get(0).getMessage()).getId());
		assertTrue("answered once", log.getPendingProcessing().isEmpty());
	}

	/**
	 * The address look-up of a friend's position answers only once the phone's answer to a request
	 * is logged: the service's two workers meet in the order that once undid the answer.
	 */
	@Implements(Geocoder.class)
	public static class AfterAnswerGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) throws Exception {
			MessageLogFactory log = new MessageLogFactory(App.getContext());
			for (int i = 0; i < 500 && log.getMessageByFilter("direction = "
					+ MessageLog.Direction.Out.ordinal()).isEmpty(); i++)
				Thread.sleep(10);
			return new ArrayList<>();
		}
	}

	@Test
	@Config(shadows = AfterAnswerGeocoder.class)
	public void requestIsAnsweredOnceWhileAPositionIsProcessedBesideIt() throws Exception {
		Location fix = freshFix();
		Robolectric.setupActivity(CompassActivity.class);
		SmsTestSupport.receive(FRIEND, new JscProtocol().encode(new Command("positionSingle")), true);
		// The service takes the newest first: the position, then the request
		Thread.sleep(5);
		SmsTestSupport.receive(FRIEND, new JscProtocol().encode(new Position(new UserLocation(fix))), true);
		shadowOf(app).clearStartedServices();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAllow).performClick();
		SmsTestSupport.runBackgroundService();

		assertEquals(1, log.getMessageByFilter("direction = " + MessageLog.Direction.Out.ordinal()).size());
		assertTrue("answered once, not queued again", log.getPendingProcessing().isEmpty());
	}

	@Test
	public void textRequestIsLoggedAndNotifiedAndDenyMarksItProcessed_rememberedDenyRefusesUnknownAsks() throws Exception {
		Command request = new Command("positionSingle");
		SmsTestSupport.receive(FRIEND, new StringProtocol().encode(request), false);

		MessageLog logged = log.getPendingApproval().get(0);
		assertEquals(request.getJSON().toString(), logged.getMessage());
		assertEquals(FRIEND + " has requested your location.", notification().extras.getString(Notification.EXTRA_TEXT));
		// The receiver's wake lock is released by MessageService
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent release = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
			if (intent.getComponent().getClassName().equals(MessageService.class.getName()))
				release = intent;
		Robolectric.buildIntentService(MessageService.class, release).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		Activity activity = Robolectric.setupActivity(Activity.class);
		MessageManager.getInstance().processPendingApproval(activity);
		shadowOf(app).clearStartedServices();
		Dialog asked = ShadowDialog.getLatestDialog();
		((Spinner) asked.findViewById(R.id.spnPermissionDuration)).setSelection(7); // Remember choice forever
		asked.findViewById(R.id.btnDeny).performClick();

		assertEquals(1, log.getMessageByFilter("processed = 1 AND approved = 0").size());
		assertEquals(1, log.getMessageByFilter(null).size());
		assertNull(shadowOf(app).getNextStartedService());

		// The remembered Deny refuses the next request without asking
		SmsTestSupport.receive(FRIEND, new StringProtocol().encode(request), false);
		MessageManager.getInstance().processPendingApproval(activity);
		assertSame(asked, ShadowDialog.getLatestDialog());
		assertEquals(2, log.getMessageByFilter("processed = 1 AND approved = 0").size());

		// Set to Unknown (as in the permissions screen), the next request asks again
		PermissionFactory permissions = new PermissionFactory(app);
		Permission denied = permissions.getPermissionByType(FRIEND, "PERMISSION_POSITION_SINGLE");
		denied.setStatus(Permission.Status.Unknown);
		permissions.savePermission(denied);
		SmsTestSupport.receive(FRIEND, new StringProtocol().encode(request), false);
		MessageManager.getInstance().processPendingApproval(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotSame(asked, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backOnTheRequestDialogAsksAgain_allowedTextRequestIsAnsweredByText() throws Exception {
		freshFix();
		SmsTestSupport.receive(FRIEND, new StringProtocol().encode(new Command("positionSingle")), false);
		Activity activity = Robolectric.setupActivity(Activity.class);
		MessageManager.getInstance().processPendingApproval(activity);
		Dialog asked = ShadowDialog.getLatestDialog();

		asked.cancel();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotSame(asked, ShadowDialog.getLatestDialog());
		assertEquals(1, log.getPendingApproval().size());

		// The device keeps the protocol the request came in, not the default Data SMS
		shadowOf(app).clearStartedServices();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAllow).performClick();
		SmsTestSupport.runBackgroundService();
		Position answer = (Position) new StringProtocol().decode(
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().getBytes());
		assertEquals(24.713552, answer.getLatitude(), 1e-9);
	}

	@Test
	public void textRequestInTwoPartsIsReadWhole() {
		byte[] request = new StringProtocol().encode(new Command("positionSingle"));
		int half = request.length / 2;
		SmsTestSupport.receive(FRIEND, false, Arrays.copyOf(request, half), Arrays.copyOfRange(request, half, request.length));

		assertEquals(1, log.getPendingApproval().size());
		assertEquals("positionSingle", Command.fromJson(log.getPendingApproval().get(0).getMessage()).getCommand());
	}

	@Test
	public void ordinarySmsIsIgnoredAndDoesNotSpoilTheSendersNextRequest() {
		SmsTestSupport.receive(FRIEND, "Hello, see you at 5".getBytes(), false);
		assertEquals(0, log.getMessageByFilter(null).size());
		assertNull(notification());

		SmsTestSupport.receive(FRIEND, new StringProtocol().encode(new Command("positionSingle")), false);
		assertEquals(1, log.getPendingApproval().size());
	}
}
