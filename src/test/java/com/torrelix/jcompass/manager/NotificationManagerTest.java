package com.torrelix.jcompass.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.activity.CompassActivity;
import com.torrelix.jcompass.entity.Permission;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.MessageLogFactory;
import com.torrelix.jcompass.factory.PermissionFactory;
import com.torrelix.jcompass.tracker.SmsTestSupport;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Position;
import com.torrelix.jcompass.tracker.protocol.StringProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
	private static final String FRIEND = "+15551112222", STRANGER = "+15553334444";
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		SmsTestSupport.setUp();
		notifications = shadowOf((android.app.NotificationManager) App.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static void request(String from) {
		SmsTestSupport.receive(from, new StringProtocol().encode(new Command("positionSingle")), false);
	}

	@Test
	public void messagesStackInOneCountedNotificationUntilItIsOpened() {
		request(FRIEND);
		Notification note = notifications.getNotification(101);
		assertEquals("Location Request", note.extras.getString(Notification.EXTRA_TITLE));
		assertNull(note.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

		for (int i = 2; i <= 7; i++)
			request(i % 2 == 0 ? STRANGER : FRIEND);
		note = notifications.getNotification(101);
		assertEquals(1, notifications.size());
		assertEquals(7, note.number);
		assertEquals("7 new messages", note.extras.getString(Notification.EXTRA_TITLE));
		CharSequence[] lines = note.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals(5, lines.length);
		assertEquals(FRIEND + " has requested your location.", lines[0].toString());
		assertEquals(STRANGER + " has requested your location.", lines[1].toString());
		assertEquals("+2 more...", note.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

		// Opening the app from the notification starts the count again
		Robolectric.buildActivity(CompassActivity.class, shadowOf(note.contentIntent).getSavedIntent()).setup();
		request(STRANGER);
		note = notifications.getNotification(101);
		assertEquals(1, note.number);
		assertEquals("Location Request", note.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void notificationsFollowTheSetting() {
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
				.putString("locationNotifications", "Hide").commit();
		request(STRANGER);
		assertEquals(1, new MessageLogFactory(App.getContext()).getPendingApproval().size());
		assertEquals(0, notifications.size());

		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
				.putString("locationNotifications", "Show only for Unapproved Requests").commit();
		Permission allowed = new Permission();
		allowed.setContact(FRIEND);
		allowed.setName("PERMISSION_POSITION_SINGLE");
		allowed.setStatus(Permission.Status.Allowed);
		allowed.setExpireDateTime(-1);
		new PermissionFactory(App.getContext()).savePermission(allowed);
		request(FRIEND);
		SmsTestSupport.receive(FRIEND, new StringProtocol().encode(new Position(new UserLocation(new Location("gps")))), false);
		assertEquals(3, new MessageLogFactory(App.getContext()).getMessageByFilter(null).size());
		assertEquals(0, notifications.size());
		request(STRANGER);
		assertEquals(STRANGER + " has requested your location.",
				notifications.getNotification(101).extras.getString(Notification.EXTRA_TEXT));
	}
}
