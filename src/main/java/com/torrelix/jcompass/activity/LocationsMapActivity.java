package com.torrelix.jcompass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.fragment.MapFragment;

/**
 * Map of the saved locations, also the searchable activity. The MapFragment in its layout reads
 * this activity's intent (USER_LOCATION, or ACTION_SEARCH with the query) itself.
 */
public class LocationsMapActivity extends FragmentActivity {

	private MapFragment mMapFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations_map);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Called before the fragment makes its view, which reads the toolbar flag
		if (fragment instanceof MapFragment) {
			mMapFragment = (MapFragment) fragment;
			mMapFragment.showBottomToolbar(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MapFragment.INTENT_LOCATION_PREFERENCES)
			mMapFragment.reloadPreferences();
	}
}
