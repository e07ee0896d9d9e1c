// Stand-in for Google Analytics' Tracker, which no registry serves: it logs each event under the
// tag "EasyTracker" instead of reporting it.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, "sendEvent " + category + " | " + action + " | " + label + " | " + value);
	}
}
