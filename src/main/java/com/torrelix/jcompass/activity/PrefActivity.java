/*
 * Shows the app's main settings from the preference resource, fills in the app version and the
 * stored CSV path, and wires three entries: one opens a file picker whose result becomes the new
 * import path, the others open the permissions and message log screens. A picked path is written
 * to the default shared preferences under importFilePath and shown in the edit field.
 */
package com.torrelix.jcompass.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.torrelix.jcompass.R;
import com.torrelix.jcompass.entity.Preferences;

public class PrefActivity extends PreferenceActivity {

    /**
     * Request code linking the file picker started here to onActivityResult.
     */
    static final private int PICKFILE_REQUEST_CODE = 3;
    private Context mContext;

    private Preferences mPreferences = null;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainTheme);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getActionBar().setIcon(R.drawable.ic_action_settings);

        // Base context used to start the permissions and message log screens from the click
        // listeners.
        mContext = getBaseContext();
        addPreferencesFromResource(R.xml.preference);
        mPreferences = Preferences.getInstance(this);

        // A failed version lookup is ignored and leaves the summary as defined in the resource.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            findPreference("appVersion").setSummary(pInfo.versionName);
        } catch (Exception x) {
        }

        ((EditTextPreference)findPreference("importFilePath")).setText(mPreferences.importFilePath);
        findPreference("setImportFile").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.setType("file/*.csv");
                startActivityForResult(fileIntent, PICKFILE_REQUEST_CODE);
                return true;
            }
        });

        findPreference("permissionsList").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(mContext, PermissionsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        findPreference("messageLog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(mContext, MessageLogActivity.class);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case PICKFILE_REQUEST_CODE:
                try {
                    // A cancelled pick has no data, so this throws and is ignored, leaving the
                    // path unchanged. The stored value is only the URI's path part.
                    String path = data.getData().getPath();
                    updatePreference("importFilePath", path);
                    ((EditTextPreference)findPreference("importFilePath")).setText(path);
                } catch (Exception e) { }
                break;
        }
    }

    private void updatePreference(String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the new path is saved before this method returns.
        editor.commit();
    }
}
