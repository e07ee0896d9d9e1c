/*
 * Tests the AR screens under Robolectric. Host.view sets the target names the camera reports, and
 * Host.drawFrame runs the GL surface callbacks and one frame. Results are read from lines logged
 * under the QCAR tag. The tests cover data-set switching, pause and resume, camera controls,
 * touch, screen-to-plane projection, cloud recognition, the splash timing and shutdown during
 * start-up.
 */
package com.qualcomm.qcar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.soltalix.mcds.Host;
import com.soltalix.mcds.PhotoBoothActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.time.Duration;
import java.util.Arrays;

/** J25 QCARActivity, J26 QCARCloudActivity, J27 QCARRenderer, through the app's AR screens. */
@RunWith(RobolectricTestRunner.class)
public class ArLibraryTest {

	/**
	 * True if the renderer logged drawing target in any frame since the log was last cleared, so
	 * tests clear the log before the frame they check.
	 */
	private static boolean hit(String target) {
		return Host.logged("QCAR", "renderForTrackable(): hit trackable " + target);
	}

	@Test
	public void dataSetSwitchPauseResumeFocusTouchAndDestroy() throws Exception {
		// Both targets are in view, but only the one in the active data set may be drawn.
		Host.view("photobooth", "friessticker");
		ActivityController<PhotoBoothActivity> controller = Robolectric.buildActivity(PhotoBoothActivity.class).setup();
		PhotoBoothActivity booth = controller.get();
		QCARRenderer renderer = Host.drawFrame(booth);
		QCAR.ImageTracker tracker = QCAR.TrackerManager.getInstance().getImageTracker(0);
		QCAR.DataSet stickers = tracker.createDataSet();
		stickers.load("McDonalds_Stickers.xml", QCAR.DataSet.STORAGE_APPRESOURCE);

		booth.setDataSet(stickers);
		// The switch takes effect during a frame, so the active data set is checked after drawing.
		// The log is then cleared so only the next frame's hits count.
		renderer.onDrawFrame(null);
		assertEquals(stickers, tracker.getActiveDataSet());
		ShadowLog.clear();
		renderer.onDrawFrame(null);
		assertTrue(hit("friessticker"));
		assertFalse(hit("photobooth"));

		controller.pause();
		ShadowLog.clear();
		// While paused, a frame draws no target although it is still in view.
		renderer.onDrawFrame(null);
		assertFalse(hit("friessticker"));
		controller.resume();
		renderer.onDrawFrame(null);
		assertTrue(hit("friessticker"));

		// The numbers are passed as they stand: 3 is accepted and 4 refused.
		assertTrue(booth.setFocusMode(3));
		assertFalse(booth.setFocusMode(4));
		assertTrue(booth.autofocus());
		assertTrue(booth.activateFlash(true));
		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords(), second = new MotionEvent.PointerCoords();
		first.x = 10; first.y = 20; second.x = 30; second.y = 40;
		// ACTION_POINTER_DOWN with pointer index 1 packed into the action bits. Pointer ids are 0
		// and 7, so the expected log names id 7 at the second pointer's coordinates, 30,40.
		booth.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, new int[] {0, 7}, new MotionEvent.PointerCoords[] {first, second}, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(Host.logged("QCAR", "action:0 pointer:7 at [30,40]"));

		controller.pause().stop().destroy();
		// After destroy the tracker manager holds no image tracker.
		assertNull(QCAR.TrackerManager.getInstance().getImageTracker(0));
	}

	@Test
	public void rendererFitsVideoDrawsEachTrackableAndProjectsTouches() throws Exception {
		Host.view("friessticker", "chickensticker");
		ActivityController<com.soltalix.mcds.GetMagicStickersActivity> controller =
				Robolectric.buildActivity(com.soltalix.mcds.GetMagicStickersActivity.class,
						new Intent().putExtra("next_sticker_texture", com.soltalix.mcds.R.raw.friestexture)).setup();
		QCARRenderer renderer = Host.drawFrame(controller.get());
		// Both targets in view are drawn in the same frame.
		assertTrue(hit("friessticker") && hit("chickensticker"));
		assertTrue(Host.logged("QCAR", "configureVideoBackground(): 352 x 470"));

		float[] center = new float[3], right = new float[3], up = new float[3];
		// (160, 235) is taken as the screen centre and lands on the target's origin. Moving right
		// to x 300 gives only positive x on the plane. Moving up to y 20 gives positive y, since
		// screen y grows downwards but plane y grows upwards.
		QCARRenderer.projectScreenPointToPlane(160, 235, center, QCARRenderer.modelViewMatrix);
		QCARRenderer.projectScreenPointToPlane(300, 235, right, QCARRenderer.modelViewMatrix);
		QCARRenderer.projectScreenPointToPlane(160, 20, up, QCARRenderer.modelViewMatrix);
		assertEquals(0, center[0], 0.01);
		assertEquals(0, center[1], 0.01);
		assertTrue(right[0] > 100 && Math.abs(right[1]) < 0.01);
		assertTrue(up[1] > 100 && Math.abs(up[0]) < 0.01);

		// Swapping to landscape sizes and refitting makes the logged video size swap too, from 352
		// x 470 to 470 x 352.
		QCARRenderer.screenWidth = 470;
		QCARRenderer.screenHeight = 320;
		QCARRenderer.isActivityPortraitMode = false;
		renderer.configureVideoBackground();
		assertTrue(Host.logged("QCAR", "configureVideoBackground(): 470 x 352"));
		controller.pause().stop().destroy();
	}

	@Test
	public void cloudTargetInViewIsTrackedAndEndsRecognition() throws Exception {
		// The line holds the target name, then its metadata after the first space, as the two
		// asserts below read it.
		Host.view("cloud:poster Poster of the week");
		ActivityController<CloudExampleActivity> controller = Robolectric.buildActivity(CloudExampleActivity.class).setup();
		CloudExampleActivity cloud = controller.get();
		QCARRenderer renderer = Host.drawFrame(cloud);
		assertEquals("poster", cloud.lastTargetName);
		assertEquals("Poster of the week", cloud.lastMetadata);
		// A recognized target ends visual search.
		assertFalse(cloud.isVisualSearchStarted());
		renderer.onDrawFrame(null);
		assertTrue(hit("poster"));

		cloud.enterScanningMode();
		assertTrue(cloud.isVisualSearchStarted());
		// Stopping the search reports success and leaves it off.
		assertTrue(cloud.toggleVisualSearch(false));
		assertFalse(cloud.isVisualSearchStarted());
		controller.pause().stop().destroy();
	}

	@Test
	public void cloudScreenWithoutKeysReportsTheServiceUnavailable() throws Exception {
		// The library screen itself, with no cloud keys set.
		ActivityController<QCARCloudActivity> controller = Robolectric.buildActivity(QCARCloudActivity.class).setup();
		// Initialization finishes off the main thread, so the test waits until a dialog exists.
		AlertDialog error = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Failed to initialize Visual Search because the service is not available.",
				org.robolectric.Shadows.shadowOf(error).getMessage().toString());
		controller.pause().stop().destroy();
	}

	@Test
	public void pausedDuringTheSplashTheCameraWaitsForResume() throws Exception {
		// The paused executor holds each AsyncTask's background work until runAll, so the test
		// steps start-up by hand.
		PausedExecutorService startUp = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(startUp);
		try {
			for (Class<? extends Activity> screen : Arrays.asList(PhotoBoothActivity.class, CloudExampleActivity.class)) {
				ShadowLog.clear();
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
				// Alternates background work and main-looper tasks until start-up schedules the
				// splash.
				while (!Host.logged("QCAR", "scheduling splash screen")) {
					startUp.runAll();
					org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
				}
				controller.pause();
				// Five seconds of looper time pass while paused, and the splash must not be
				// hidden.
				org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				assertFalse(Host.logged("QCAR", "hiding splash screen"));
				controller.resume();
				org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
				// Hiding happens only after resume.
				assertTrue(Host.logged("QCAR", "hiding splash screen"));
				controller.pause().stop().destroy();
			}
		} finally {
			// Restores the normal executor, so later tests do not inherit the paused one.
			ShadowPausedAsyncTask.reset();
			startUp.shutdownNow();
		}
	}

	@Test
	public void leavingDuringStartUpStillDeinitialises() throws Exception {
		PausedExecutorService startUp = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(startUp);
		try {
			for (Class<? extends Activity> screen : Arrays.asList(PhotoBoothActivity.class, CloudExampleActivity.class)) {
				ShadowLog.clear();
				// Destroyed before any start-up task runs, the screen must still log
				// deinitTracker.
				Robolectric.buildActivity(screen).setup().pause().stop().destroy();
				assertTrue(Host.logged("QCAR", "deinitTracker()"));
			}
			// The tracker exists, its data sets are not loaded yet.
			ActivityController<PhotoBoothActivity> booth = Robolectric.buildActivity(PhotoBoothActivity.class).setup();
			// This time start-up runs until the tracker exists, so destroy has a tracker to
			// remove.
			startUp.runAll();
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(QCAR.TrackerManager.getInstance().getImageTracker(0));
			booth.pause().stop().destroy();
			assertNull(QCAR.TrackerManager.getInstance().getImageTracker(0));
		} finally {
			ShadowPausedAsyncTask.reset();
			startUp.shutdownNow();
		}
	}
}
