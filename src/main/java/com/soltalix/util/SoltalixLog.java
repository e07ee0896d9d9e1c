package com.soltalix.util;

import android.util.Log;

/**
 * Log wrapper of the app: every message goes out under one tag.
 */
public class SoltalixLog {
	private static final String TAG = "Soltalix";

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
