package com.qualcomm.qcar2;

import android.util.Log;

/**
 * Log wrapper of the QCAR layer: every message goes out under one tag.
 */
public class QCARLog {
	private static final String TAG = "QCAR";

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
