package com.torrelix.jcompass.tracker.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.torrelix.jcompass.App;
import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.activity.CompassActivity;
import com.torrelix.jcompass.entity.TargetLocation;
import com.torrelix.jcompass.factory.LocationFactory;
import com.torrelix.jcompass.tracker.SmsTestSupport;
import com.torrelix.jcompass.tracker.protocol.StringProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private static final String FRIEND = "+15550001111";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		SmsTestSupport.setUp();
	}

	/** The protocol saved on the target (here "Text") wins over the setting's default (Data SMS). */
	@Test
	public void refreshingAMobileTargetSendsAPositionRequestInItsProtocol() {
		TargetLocation friend = new TargetLocation(FRIEND);
		friend.isMobile(true);
		friend.setProtocol("Text");
		new LocationFactory(App.getContext()).saveLocation(friend);
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
				.putString("destinationLocaiton", FRIEND).commit();
		CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);

		shadowOf(activity).clickMenuItem(R.id.mnuRefreshTarget);

		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(FRIEND, sent.getDestinationAddress());
		assertEquals("positionSingle", ((Command) new StringProtocol().decode(sent.getText().getBytes())).getCommand());
		assertEquals("Location query message sent to the user.", ShadowToast.getTextOfLatestToast());
	}
}
