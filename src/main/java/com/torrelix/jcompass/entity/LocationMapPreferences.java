/*
 * Holds three map display switches read from the app's default SharedPreferences, each true when
 * its key is absent. One shared instance is kept, and every getInstance call re-reads the stored
 * values, so the getters return what the last load found, not live storage.
 */
package com.torrelix.jcompass.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocationMapPreferences {

	private static LocationMapPreferences mInstance= null;
	private Context appContext;

	private boolean mShowCurrentLocation;
	private boolean mShowAccuracyCircle;
	private boolean mShowPathLine;
	
	protected LocationMapPreferences(){

	}

	/**
	 * Only the first context passed is kept; later calls ignore aContext and reload through the
	 * stored one.
	 */
	public static LocationMapPreferences getInstance(Context aContext){
		if(mInstance == null){
			mInstance = new LocationMapPreferences();
			mInstance.appContext = aContext;
			mInstance.loadPreferences();
		} else {
			mInstance.loadPreferences();
		}

		return mInstance;
	}
	
	public void loadPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);

		mShowCurrentLocation    = pref.getBoolean("mapShowCurrentLocation", true);

		mShowAccuracyCircle 	= pref.getBoolean("mapShowAccuracyCircle", true);

		mShowPathLine 			= pref.getBoolean("mapShowPathLine", true);
		
	}
	
	public boolean showCurrentLocation(){
		return mShowCurrentLocation;
	}
	
	public boolean showAccuracyCircle(){
		return mShowAccuracyCircle;
	}
	
	public boolean showPathLine(){
		return mShowPathLine;
	}
}
