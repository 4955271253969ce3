package com.torrelix.jcompass.helper;

import android.util.Log;

public class Logger {

	public static void logMessage(String message) {
		Log.i("JSC", message);
	}
}
