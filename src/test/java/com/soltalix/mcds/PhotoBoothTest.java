package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoBoothTest {

	@Test
	public void captureSavesPhotoAndOpensSharing() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Host.view("photobooth");
		File dcim = Host.dcim();
		PhotoBoothActivity booth = Robolectric.buildActivity(PhotoBoothActivity.class).setup().get();
		Host.drawFrame(booth);
		booth.findViewById(R.id.buttonCapture).performClick();
		((com.qualcomm.qcar2.QCARActivity) booth).mRenderer.onDrawFrame(null);
		Intent share = Host.nextStarted(booth);
		assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
		File photo = new File(share.getStringExtra("photoboothSrc"));
		assertTrue(photo.isFile());
		assertEquals(new File(dcim, "Camera"), photo.getParentFile());
	}
}
