package com.soltalix.mcds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.soltalix.mcds.models.PartnerManager;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * What the device and the Android host do around the app, for the start and the tests.
 */
public class Host {

	/** Gives the device an ANDROID_ID if it has none, as a phone has. */
	public static void deviceId() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5a3c1e2b7d9f0a14");
		}
	}

	/**
	 * Runs the main looper, its clock 200 ms a step, while background threads work, until
	 * condition gives a value other than null or false (returned), for at most a minute.
	 */
	public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		throw new AssertionError("Timed out waiting");
	}

	/** The next screen the activity opened, waiting for it. */
	public static Intent nextStarted(Activity activity) throws InterruptedException {
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** The app's partner manager, once its partner data has loaded. */
	public static PartnerManager partners() throws InterruptedException {
		PartnerManager partners = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
				.getInstance(PartnerManager.class);
		waitFor(() -> partners.status == PartnerManager.LOADED_PARTNER_JSON
				|| partners.status == PartnerManager.LOADED);
		return partners;
	}
}
