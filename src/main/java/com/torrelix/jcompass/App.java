package com.torrelix.jcompass;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the static callers (managers, factories, notifications).
 */
public class App extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
