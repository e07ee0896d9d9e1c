/*
 * Launches the Facebook and Twitter share screens with a text and an image key. Each screen must
 * finish at once after starting an ACTION_SEND intent aimed at its network's own package. The
 * image travels through the static BitmapCache under SharingFragment.SHARED_IMAGE_KEY, so the
 * cache is given a context and cleared before each launch. With an image the intent carries a PNG
 * stream; without one it is plain text.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.soltalix.util.BitmapCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8 FacebookActivity, J9 TwitterActivity: the share goes to the network's own app. */
@RunWith(RobolectricTestRunner.class)
public class NetworkShareTest {

	private static Intent share(Class<? extends Activity> screen, boolean withImage) {
		// The cache is static, so the old entry is removed first to keep one launch's image from
		// reaching another.
		BitmapCache.setContext(RuntimeEnvironment.getApplication());
		BitmapCache.removeFileFromCache(SharingFragment.SHARED_IMAGE_KEY);
		if (withImage) {
			BitmapCache.addToCache(SharingFragment.SHARED_IMAGE_KEY, BitmapFactory.decodeResource(
					RuntimeEnvironment.getApplication().getResources(), R.drawable.friesimage));
		}
		Intent request = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra(Intent.EXTRA_TEXT, "Lunch deal!")
				.putExtra(SharingFragment.SHARED_IMAGE_KEY, SharingFragment.SHARED_IMAGE_KEY);
		// Only the Facebook screen is given a subject, and the Twitter test checks that none is
		// passed on.
		if (screen == FacebookActivity.class) {
			request.putExtra(Intent.EXTRA_SUBJECT, "Want to go?");
		}
		Activity activity = Robolectric.buildActivity(screen, request).setup().get();
		// Each share screen finishes during its own startup, so setup() alone produces the send
		// intent.
		assertTrue(activity.isFinishing());
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Lunch deal!", send.getStringExtra(Intent.EXTRA_TEXT));
		return send;
	}

	@Test
	public void facebookGetsTextSubjectAndTheCachedImage() {
		Intent send = share(FacebookActivity.class, true);
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals("Want to go?", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("image/png", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri points at an existing file, so the cached bitmap was written to disk
		// before sharing.
		assertTrue(new File(image.getPath()).isFile());
	}

	@Test
	public void twitterWithoutAnImageSharesTheText() {
		Intent send = share(TwitterActivity.class, false);
		assertEquals("com.twitter.android", send.getPackage());
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
		// Sharing before the image has loaded caches a null image: no entry is left.
		assertNull(BitmapCache.addToCache(SharingFragment.SHARED_IMAGE_KEY, null));
		assertFalse(BitmapCache.hasEntry(SharingFragment.SHARED_IMAGE_KEY));
	}
}
