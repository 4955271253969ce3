/*
 * Keeps app settings from the default SharedPreferences in public fields of one shared instance.
 * getInstance creates it on first use and reloads every field on each call, keeping only the first
 * context it was given. savePreferences writes back only the source and destination locations, so
 * changes to the other fields are not stored by this class.
 */
package com.torrelix.jcompass.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class Preferences {

    private static Preferences mInstance = null;
    private Context appContext;

    public String sourceLocation;
    public String destinationLocation;
    public String distanceUnit;
    public String mapIconsType;
    public String searchType;
    public String importFilePath;
    public String communicationProtocol;
    public String locationNotifications;
    public Boolean locationTrackingEnabled;

    protected Preferences() {
    }

    public static Preferences getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new Preferences();
            mInstance.appContext = aContext;
            mInstance.loadPreferences();
        } else {
            mInstance.loadPreferences();
        }

        return mInstance;
    }


    public void savePreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("sourceLocation", sourceLocation);
        // This key must match the one loadPreferences reads, or a saved destination is not found
        // on reload.
        editor.putString("destinationLocaiton", destinationLocation);

        editor.commit();
    }

    public void loadPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);

        sourceLocation = pref.getString("sourceLocation", "Auto Detect");
        destinationLocation = pref.getString("destinationLocaiton", "Qibla");
        distanceUnit = pref.getString("distanceUnit", "Kilometers");
        mapIconsType = pref.getString("mapIconsType", "Default");
        searchType = pref.getString("searchType", "Best Match");
        importFilePath = pref.getString("importFilePath", "");
        // An empty stored path falls back to the default CSV file in the Download folder.
        if (importFilePath.equals("")) {
            importFilePath = getCSVFilePath();
        }

        // The field is filled from the "communicationType" key, not from a key named after the
        // field.
        communicationProtocol = pref.getString("communicationType", "Data SMS");
        locationNotifications = pref.getString("locationNotifications", "Show");

        locationTrackingEnabled = pref.getBoolean("locationTrackingEnabled", true);
    }

    /**
     * Creates the Download folder under external storage if it is not a directory yet, then
     * returns that folder's path joined to the fixed CSV file name; the file itself is not created
     * here.
     */
    protected String getCSVFilePath() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download");

        if (!folder.isDirectory()) {
            folder.mkdir();
        }

        return folder.toString() + File.separator + "jack-compass-location.csv";
    }

}
