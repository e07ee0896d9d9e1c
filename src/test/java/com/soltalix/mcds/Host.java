package com.soltalix.mcds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.qualcomm.qcar2.QCARActivity;
import com.qualcomm.qcar2.QCARCloudActivity;
import com.qualcomm.qcar2.QCARRenderer;

import com.soltalix.mcds.models.PartnerManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import roboguice.RoboGuice;
import server.AppServer;

/**
 * What the device and the Android host do around the app, for the start and the tests.
 */
public class Host {

	/** Runs the stand-in servers around each test: @Rule public final ExternalResource servers = Host.servers(); */
	public static ExternalResource servers() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				AppServer.start();
			}

			@Override
			protected void after() {
				AppServer.stop();
			}
		};
	}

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

	/**
	 * Starts the app from its launcher, as a phone with an ANDROID_ID does, and returns the
	 * intent with which the splash screen opens the main screen.
	 */
	public static Intent startApp() throws InterruptedException {
		deviceId();
		return nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
	}

	/** Whether a message containing text was logged under tag. */
	public static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	/** The app's partner manager, once its partner data has loaded. */
	public static PartnerManager partners() throws InterruptedException {
		PartnerManager partners = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
				.getInstance(PartnerManager.class);
		waitFor(() -> partners.status == PartnerManager.LOADED_PARTNER_JSON
				|| partners.status == PartnerManager.LOADED);
		return partners;
	}

	/** What the stand-in camera sees from now on: one target name a line. */
	public static void view(String... targets) throws IOException {
		Files.write(Paths.get(System.getenv("QCAR_VIEW")), Arrays.asList(targets));
	}

	/** External storage with the DCIM folder a phone has. */
	public static File dcim() {
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		return dcim;
	}

	/**
	 * The GL thread's part, which GLSurfaceView does not do here: once the AR screen has added
	 * its GL view, creates the surface, sizes it to the screen and draws one frame.
	 */
	public static QCARRenderer drawFrame(QCARActivity screen) throws InterruptedException {
		return drawFrame(() -> screen.mGlView, () -> screen.mRenderer);
	}

	public static QCARRenderer drawFrame(QCARCloudActivity screen) throws InterruptedException {
		return drawFrame(() -> screen.mGlView, () -> screen.mRenderer);
	}

	private static QCARRenderer drawFrame(Supplier<View> view, Supplier<QCARRenderer> renderer)
			throws InterruptedException {
		waitFor(() -> view.get() != null && view.get().getParent() != null);
		renderer.get().onSurfaceCreated(null, null);
		renderer.get().onSurfaceChanged(null, QCARRenderer.screenWidth, QCARRenderer.screenHeight);
		renderer.get().onDrawFrame(null);
		return renderer.get();
	}
}
