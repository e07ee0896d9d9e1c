package com.soltalix.mcds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The app's start on this machine, where Robolectric is the Android host: starts the stand-in
 * servers, launches the manifest's launcher as Android would, waits until it opens the main
 * screen, brings that screen up and prints what it shows. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppServer.start();
		Host.deviceId();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName());

		Intent next = Host.nextStarted(splash);
		Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
		System.out.println("Opened " + main.getClass().getSimpleName() + ":");
		ViewGroup scroll = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup screen = (ViewGroup) scroll.getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View child = screen.getChildAt(i);
			View label = child instanceof ViewGroup ? ((ViewGroup) child).getChildAt(0) : child;
			System.out.println("  " + ((TextView) label).getText()
					+ (child.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
		AppServer.stop();
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}
}
