package com.torrelix.jcompass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.MessageLog;
import com.torrelix.jcompass.entity.UserLocation;
import com.torrelix.jcompass.factory.MessageLogFactory;
import com.torrelix.jcompass.tracker.model.Command;
import com.torrelix.jcompass.tracker.model.Message;
import com.torrelix.jcompass.tracker.model.Position;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageLogActivityTest {
	static final String ALICE = "+15550001";
	static final String BOB = "+15550002";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.Contacts.NAMES.put(ALICE, "Alice");
	}

	/** Logs a tracker message as the app does and gives its stored id. */
	static long log(String contact, MessageLog.Direction direction, Message message, long time) {
		MessageLogFactory factory = new MessageLogFactory(RuntimeEnvironment.getApplication());
		MessageLog ml = new MessageLog(contact, message.getJSON().toString(), direction);
		ml.setType(message.getType());
		ml.setDateTime(time);
		long id = factory.saveMessage(ml);
		factory.close();
		return id;
	}

	static List<MessageLog> stored() {
		MessageLogFactory factory = new MessageLogFactory(RuntimeEnvironment.getApplication());
		List<MessageLog> all = factory.getMessageByFilter(null);
		factory.close();
		return all;
	}

	/** The list's row for a position, laid out as on screen. */
	static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void logListsNewestFirstEditsDeletesRefreshesAndOpensMap() {
		Location fix = new Location("gps");
		fix.setLatitude(-34.6);
		fix.setLongitude(-58.38);
		long request = log(ALICE, MessageLog.Direction.In, new Command("positionSingle"), 1000);
		long located = log(BOB, MessageLog.Direction.Out, new Position(new UserLocation(fix)), 2000);
		log(BOB, MessageLog.Direction.Out, new Position(new UserLocation()), 1500); // no fix
		log(BOB, MessageLog.Direction.In, new Command("positionSingle"), 3000);

		MessageLogActivity activity = Robolectric.setupActivity(MessageLogActivity.class);
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(4, list.getCount());
		// Newest first; an outgoing message has the "to" row
		View in = row(list, 0);
		assertEquals(BOB, text(in, R.id.txtUser));
		assertNull(in.findViewById(R.id.txtMessageToOnly));
		assertEquals(View.GONE, in.findViewById(R.id.imgLocationMap).getVisibility());
		View out = row(list, 1);
		assertEquals("Type: position", text(out, R.id.txtMessageType));
		assertNotNull(out.findViewById(R.id.txtMessageToOnly));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.imgLocationMap).getVisibility());
		assertEquals("Alice", text(row(list, 3), R.id.txtUser));

		// The map icon of the position row opens the position on a map
		out.findViewById(R.id.imgLocationMap).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:-34.6,-58.38?q=(Location)@-34.6,-58.38", map.getDataString());

		// The row dialog saves approved/processed
		list.performItemClick(row(list, 3), 3, 3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.chkApproved)).setChecked(true);
		dialog.findViewById(R.id.btnSave).performClick();
		assertFalse(dialog.isShowing());
		MessageLog saved = stored().get(3);
		assertEquals(request, saved.getId());
		assertTrue(saved.getApproved());
		assertFalse(saved.getProcessed());
		assertEquals("Approved: Yes        Processed: No", text(row(list, 3), R.id.txtStatus));

		// Delete one; the position without a fix moves up into its row and shows no map icon
		row(list, 1).findViewById(R.id.imgDeleteMessage).performClick();
		assertEquals(3, list.getCount());
		assertEquals(3, stored().size());
		for (MessageLog left : stored())
			assertFalse(left.getId() == located);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.imgLocationMap).getVisibility());

		// Refresh shows a message logged meanwhile
		log(ALICE, MessageLog.Direction.In, new Command("positionSingle"), 4000);
		Toolbar toolbar = activity.findViewById(R.id.tlbBottom);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.mnuRefresh, 0));
		assertEquals(4, list.getCount());
		assertEquals("Alice", text(row(list, 0), R.id.txtUser));

		// Delete All asks, then empties list and log
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.mnuDeletAll, 0));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete all messages?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getCount());
		assertEquals(0, stored().size());
	}

	@Test
	public void closedBeforeItsListIsLoaded() {
		// Created and destroyed without starting, so the list was never loaded
		Robolectric.buildActivity(MessageLogActivity.class).create().destroy();
	}

	@Test
	public void contactIconOpensTheContactsLogWithContactAsSubtitle() {
		log(ALICE, MessageLog.Direction.In, new Command("positionSingle"), 1000);
		log(BOB, MessageLog.Direction.In, new Command("positionSingle"), 2000);
		log(ALICE, MessageLog.Direction.Out, new Command("positionSingle"), 3000);
		MessageLogActivity all = Robolectric.setupActivity(MessageLogActivity.class);
		ListView allList = all.findViewById(android.R.id.list);
		row(allList, 0).findViewById(R.id.icon).performClick();
		Intent perContact = shadowOf(all).getNextStartedActivity();
		assertEquals(MessageLogActivity.class.getName(), perContact.getComponent().getClassName());
		assertEquals(ALICE, perContact.getStringExtra("USER"));

		MessageLogActivity activity = Robolectric.buildActivity(MessageLogActivity.class, perContact).setup().get();
		assertEquals("Alice", activity.getActionBar().getSubtitle());
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++)
			assertEquals(ALICE, ((MessageLog) list.getItemAtPosition(i)).getContact());
		// Within a contact's log the icon opens no further list
		row(list, 0).findViewById(R.id.icon).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
