package com.torrelix.jcompass;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric gives every test a new Application but keeps the app's static state: the
 * singletons would go on using the previous test's context and database. Tests call reset() first.
 */
public class TestSupport {

	/**
	 * Robolectric has no contacts provider. This one answers a picked row (NUMBERS) with its number
	 * and a look-up by number (NAMES) with the contact's name; anything else finds nothing.
	 */
	public static class Contacts extends ContentProvider {
		public static final Map<Uri, String> NUMBERS = new HashMap<>();
		public static final Map<String, String> NAMES = new HashMap<>();

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id" });
			if (NUMBERS.containsKey(uri))
				cursor.addRow(new Object[] { NUMBERS.get(uri) });
			else if (NAMES.containsKey(uri.getLastPathSegment()))
				cursor.newRow().add(ContactsContract.PhoneLookup.DISPLAY_NAME, NAMES.get(uri.getLastPathSegment()));
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	public static void reset() throws Exception {
		for (String name : new String[] { "entity.Preferences", "entity.LocationMapPreferences",
				"manager.PermissionManager", "tracker.manager.DeviceManager",
				"tracker.manager.MessageManager", "tracker.manager.ProtocolManager" })
			set(Class.forName("com.torrelix.jcompass." + name), "mInstance", null);
		// Its receivers would still hold earlier tests' activities (CompassActivity's message receiver)
		set(Class.forName("android.support.v4.content.LocalBroadcastManager"), "mInstance", null);
		Class<?> notifications = Class.forName("com.torrelix.jcompass.manager.NotificationManager");
		set(notifications, "UnseenMessageCounter", 0);
		Arrays.fill((String[]) get(notifications, "NotificationEvents"), null);
		Class<?> contacts = Class.forName("com.torrelix.jcompass.helper.ContactsHelper");
		for (Field field : contacts.getDeclaredFields())
			if (Map.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				((Map<?, ?>) field.get(null)).clear();
			}
		Contacts.NUMBERS.clear();
		Contacts.NAMES.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Class<?> geocoder = Class.forName("com.torrelix.jcompass.helper.GeocoderHelper");
		set(geocoder, "LastAddress", "");
		set(geocoder, "lastLoc", null);
	}

	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
