package com.torrelix.jcompass.activity;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.TestSupport;
import com.torrelix.jcompass.entity.TargetLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityStartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void startShowsTitleTabsDrawerAndCompass() {
		CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);

		assertEquals("Qibla", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		TabLayout tabs = activity.findViewById(R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		assertEquals("Compass", tabs.getTabAt(0).getText());
		assertEquals("Permissions", tabs.getTabAt(3).getText());
		ListView drawer = activity.findViewById(R.id.list_slidermenu);
		assertEquals(6, drawer.getCount());
		assertEquals("North", ((TargetLocation) drawer.getItemAtPosition(0)).getLocationName());
		assertEquals("Manage", ((TargetLocation) drawer.getItemAtPosition(5)).getLocationName());
		// No magnetic sensor in Robolectric: the no-sensor layout shows
		assertEquals("Orient your Device so that below red pointer points to North.",
				((TextView) activity.findViewById(R.id.txtNorthAngel)).getText().toString());
	}
}
