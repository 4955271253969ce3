/*
 * Settings screen for the locations map, showing the preferences from location_map_preference
 * through a fragment that fills the whole activity content.
 */
package com.torrelix.jcompass.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.torrelix.jcompass.R;

public class LocationMapPrefActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setIcon(R.drawable.ic_action_settings);

        // The fragment replaces the default content view, so the activity needs no layout of its
        // own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new LocationMapPrefFragment()).commit();
    }

    public static class LocationMapPrefFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.location_map_preference);
        }
    }

}
