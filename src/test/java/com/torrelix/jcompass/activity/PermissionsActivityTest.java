package com.torrelix.jcompass.activity;

import static com.torrelix.jcompass.activity.MessageLogActivityTest.row;
import static com.torrelix.jcompass.activity.MessageLogActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.Permission;
import com.torrelix.jcompass.factory.PermissionFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
	private static final String ALICE = MessageLogActivityTest.ALICE;
	private static final String BOB = "+15550002";
	private long mBobExpiry;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.Contacts.NAMES.put(ALICE, "Alice");
		mBobExpiry = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
		save(ALICE, "PERMISSION_POSITION_SINGLE", Permission.Status.Unknown, -1);
		save(BOB, "PERMISSION_POSITION_PERIODIC", Permission.Status.Allowed, mBobExpiry);
		save("+15550003", "PERMISSION_POSITION_SINGLE", Permission.Status.Denied,
				System.currentTimeMillis() - 1000);
	}

	private static void save(String contact, String name, Permission.Status status, long expiry) {
		Permission p = new Permission();
		p.setContact(contact);
		p.setName(name);
		p.setStatus(status);
		p.setExpireDateTime(expiry);
		PermissionFactory factory = new PermissionFactory(RuntimeEnvironment.getApplication());
		factory.savePermission(p);
		factory.close();
	}

	private static Permission stored(String contact) {
		PermissionFactory factory = new PermissionFactory(RuntimeEnvironment.getApplication());
		List<Permission> found = factory.getPermissionByFilter("contact = '" + contact + "'");
		factory.close();
		return found.isEmpty() ? null : found.get(0);
	}

	private static int count() {
		PermissionFactory factory = new PermissionFactory(RuntimeEnvironment.getApplication());
		int count = factory.getPermissionByFilter(null).size();
		factory.close();
		return count;
	}

	@Test
	public void listShowsStateAndExpiry_iconCyclesState_deleteAsks() {
		PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
		ListView list = activity.findViewById(android.R.id.list);
		// The expired permission is gone from list and database
		assertEquals(2, list.getCount());
		assertEquals(2, count());
		View alice = row(list, 0);
		assertEquals("Alice", text(alice, R.id.txtUser));
		assertEquals("Position Single Query: Unknown", text(alice, R.id.txtPermission));
		assertEquals("Expires: Never", text(alice, R.id.txtExpiryDate));
		View bob = row(list, 1);
		assertEquals("Position Multiple Query: Allowed", text(bob, R.id.txtPermission));
		assertEquals("Expires: " + new SimpleDateFormat("MMM dd,yyyy  hh:mm a").format(new Date(mBobExpiry)),
				text(bob, R.id.txtExpiryDate));

		// Each tap on the state icon moves on and saves
		String[] shown = { "Allowed", "Disabled", "Unknown" };
		Permission.Status[] saved = { Permission.Status.Allowed, Permission.Status.Denied, Permission.Status.Unknown };
		for (int i = 0; i < 3; i++) {
			row(list, 0).findViewById(R.id.imgPermissionIcon).performClick();
			assertEquals("Position Single Query: " + shown[i], text(row(list, 0), R.id.txtPermission));
			assertEquals(saved[i], stored(ALICE).getStatus());
		}

		row(list, 1).findViewById(R.id.imgDeletePermission).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete " + BOB + " permission?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertNull(stored(BOB));
		assertEquals(1, count());
	}

	@Test
	public void rowDialogStoresRememberedChoiceWithExpiry_thisTimeOnlyStoresNothing() {
		PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
		ListView list = activity.findViewById(android.R.id.list);

		row(list, 0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Spinner duration = dialog.findViewById(R.id.spnPermissionDuration);
		assertEquals("Do it this time only", duration.getSelectedItem());
		duration.setSelection(2); // Remember for next 30 minutes
		long before = System.currentTimeMillis();
		dialog.findViewById(R.id.btnAllow).performClick();
		assertFalse(dialog.isShowing());
		Permission alice = stored(ALICE);
		assertEquals(Permission.Status.Allowed, alice.getStatus());
		long expiry = alice.getExpireDateTime() - TimeUnit.MINUTES.toMillis(30);
		assertTrue(expiry >= before && expiry <= System.currentTimeMillis());
		assertEquals("Position Single Query: Allowed", text(row(list, 0), R.id.txtPermission));

		row(list, 1).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnDeny).performClick();
		assertFalse(dialog.isShowing());
		Permission bob = stored(BOB);
		assertEquals(Permission.Status.Allowed, bob.getStatus());
		assertEquals(mBobExpiry, bob.getExpireDateTime());
	}
}
