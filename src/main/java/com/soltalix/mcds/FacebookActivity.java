package com.soltalix.mcds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.soltalix.util.BitmapCache;
import com.soltalix.util.SoltalixLog;

/**
 * Hands the shared text, subject and image to the network's own app, which signs in and posts.
 * The image is the one BitmapCache holds under the key in SharingFragment.SHARED_IMAGE_KEY.
 */
public class FacebookActivity extends Activity {

	protected String networkPackage() {
		return "com.facebook.katana";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setPackage(networkPackage());
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, request.getStringExtra(Intent.EXTRA_TEXT));
		if (request.hasExtra(Intent.EXTRA_SUBJECT)) {
			share.putExtra(Intent.EXTRA_SUBJECT, request.getStringExtra(Intent.EXTRA_SUBJECT));
		}

		String imageKey = request.getStringExtra(SharingFragment.SHARED_IMAGE_KEY);
		Bitmap image = imageKey == null ? null : BitmapCache.fromCache(imageKey);
		if (image != null) {
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, BitmapCache.addToCache(imageKey, image));
		}

		try {
			startActivity(share);
		} catch (ActivityNotFoundException e) {
			SoltalixLog.w("FacebookActivity: " + networkPackage() + " is not installed");
		}
		finish();
	}
}
