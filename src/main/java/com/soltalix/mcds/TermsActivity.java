/*
 * Fills the whole screen with a WebView showing the app's Terms.html asset and reports the screen
 * to analytics.
 */
package com.soltalix.mcds;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the bundled terms and privacy page.
 */
public class TermsActivity extends CustomRoboFragActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView terms = new WebView(this);
		// The android_asset path reads from the APK's assets folder, not from the network.
		terms.loadUrl("file:///android_asset/Terms.html");
		setContentView(terms);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
