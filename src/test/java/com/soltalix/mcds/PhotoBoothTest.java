/*
 * Runs the photo booth's AR screen on a rendered frame, captures a picture and follows it to
 * SharePhotoActivity. A second test opens the share screen directly on a JPEG written to the DCIM
 * folder. Capture takes two steps: the button click only arms it, and the next onDrawFrame saves
 * the JPEG, broadcasts a media scan and starts sharing. A further frame starts nothing.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.qualcomm.qcar2.QCARRenderer;
import com.soltalix.mcds.models.Partner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J11 the photo booth, J12 sharing its photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBoothTest {

	@Test
	public void capturedFrameIsSavedAsJpegAndOpensSharing() throws Exception {
		// The name given to Host.view matches the trackable named in the log check below.
		Host.view("photobooth");
		File camera = new File(Host.dcim(), "Camera");
		ActivityController<PhotoBoothActivity> controller = Robolectric.buildActivity(PhotoBoothActivity.class).setup();
		PhotoBoothActivity booth = controller.get();
		// Setup opens the instructions dialog on this asset page.
		assertEquals("file:///android_asset/PhotoBoothInstructions.html", TodaysOfferTest.dialogPage());
		QCARRenderer renderer = Host.drawFrame(booth);
		assertTrue(Host.logged("QCAR", "renderForTrackable(): hit trackable photobooth"));

		// The click starts nothing by itself; the picture is taken on the next rendered frame.
		booth.findViewById(R.id.buttonCapture).performClick();
		renderer.onDrawFrame(null);
		Intent share = Host.nextStarted(booth);
		assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
		File photo = new File(share.getStringExtra("photoboothSrc"));
		assertEquals(camera, photo.getParentFile());
		assertTrue(photo.getName().endsWith(".jpg") && photo.length() > 0);
		// The media scan broadcast names the saved file, so the photo shows up in the device
		// gallery.
		Intent scan = shadowOf(booth).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(photo), scan.getData());
		renderer.onDrawFrame(null);
		// One click gives one capture, so a later frame opens no second share screen.
		assertNull(shadowOf(booth).getNextStartedActivity());

		booth.findViewById(R.id.buttonInfoIcon).performClick();
		// Two dialogs are shown: the instructions from setup and the one the info icon opens.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		controller.pause().stop().destroy();
		// Tearing down both screens, including a fresh one, shows no further dialogs, so the count
		// stays at two.
		Robolectric.buildActivity(PhotoBoothActivity.class).setup().pause().stop().destroy();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void sharePhotoShowsThePhotoWithThePhotoBoothTexts() throws Exception {
		Host.startApp();
		File photo = new File(Host.dcim(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The bitmap is 48 by 64, so the width of 48 checked below identifies this file's
			// picture.
			Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		SharePhotoActivity screen = Robolectric.buildActivity(SharePhotoActivity.class,
				new Intent().putExtra("photoboothSrc", photo.getPath())).setup().get();
		Bitmap shown = ((BitmapDrawable) screen.photoboothImage.getDrawable()).getBitmap();
		assertEquals(48, shown.getWidth());

		// The shared text comes from the partner's photo booth Twitter text.
		screen.findViewById(R.id.buttonTwitter).performClick();
		Partner partner = Host.partners().getCurrentPartner();
		assertEquals(partner.getPhotobooth_sharing_twitter(),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}
}
