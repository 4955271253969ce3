package com.torrelix.jcompass;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * Robolectric gives every test a new Application but keeps the app's static state: the
 * singletons would go on using the previous test's context and database. Tests call reset() first.
 */
public class TestSupport {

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
