/*
 * Robolectric tests for the offer screen and its sharing buttons. Host.servers() sets up the
 * servers for each test, and Host.startApp() starts the app before any activity is built. The
 * tests check four things: the current partner's offer image matches the file under
 * stubs/server/data, the terms dialog loads the offer's terms URL, AsyncImageLoader scales an
 * image to one given side, and each sharing button starts an intent carrying that channel's offer
 * text. VoteTest reuses the package-private helpers showsServerImage and dialogPage.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.soltalix.mcds.models.Offer;
import com.soltalix.util.AsyncImageLoader;
import com.soltalix.util.BitmapCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6 today's offer, J7 the sharing fragment. */
@RunWith(RobolectricTestRunner.class)
public class TodaysOfferTest {

	@Rule
	public final ExternalResource servers = Host.servers();

	/** The image the stand-in server serves at url. */
	private static Bitmap served(String url) {
		return BitmapFactory.decodeFile("stubs/server/data" + url.substring("https://cdn.example".length()));
	}

	/** Asserts that the image view shows the server's image at url, not the placeholder. */
	static void showsServerImage(ImageView view, String url) throws InterruptedException {
		// The loader fetches in the background, so the test waits until the cache holds url;
		// reading the drawable earlier could see the placeholder.
		Host.waitFor(() -> BitmapCache.hasEntry(url));
		// Compares only the top-left pixel of the served file and the shown bitmap; the cast below
		// throws if the view holds a drawable that is not a BitmapDrawable.
		int served = served(url).getPixel(0, 0);
		assertEquals(served, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
	}

	/** The URL the WebView of the latest dialog loaded. */
	static String dialogPage() {
		// The latest dialog's custom view must be the WebView, and its shadow records the last URL
		// passed to it for loading.
		WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return shadowOf(page).getLastLoadedUrl();
	}

	private TodaysOfferActivity open() throws Exception {
		Host.startApp();
		ActivityController<TodaysOfferActivity> controller = Robolectric.buildActivity(TodaysOfferActivity.class).setup();
		// Delivers window focus to the activity, so any work it does on gaining focus has run
		// before the test reads the screen.
		controller.windowFocusChanged(true);
		return controller.get();
	}

	@Test
	public void showsTheOfferOfTheTimeOfDayAndItsTerms() throws Exception {
		TodaysOfferActivity screen = open();
		// The expected offer is whichever one the current partner makes current when the test
		// runs, so the test never hard-codes an offer.
		Offer offer = Host.partners().getCurrentPartner().getCurrentOffer();
		showsServerImage(screen.imageView, offer.getAndroid_offer_url().toString());
		// Calls the click handler directly, passing the image view as the clicked view.
		screen.showTerms(screen.imageView);
		assertEquals(offer.getOffer_terms_android_url().toString(), dialogPage());
	}

	private static Bitmap loadAt(String url, int width, int height) throws InterruptedException {
		// Without this, a second call for the same url would find the entry from the first load
		// and return before the new size was loaded.
		BitmapCache.removeFileFromCache(url);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// A side of 0 is not fixed; it is worked out from the other side and the image's shape.
		AsyncImageLoader.load(view, url, width, height);
		Host.waitFor(() -> BitmapCache.hasEntry(url));
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void anImageAskedForAtOneSideIsScaledToItKeepingItsShape() throws Exception {
		Host.startApp();
		String url = Host.partners().getCurrentPartner().getCurrentOffer().getAndroid_offer_url().toString();
		Bitmap served = served(url);
		Bitmap byHeight = loadAt(url, 0, 50);
		assertEquals(50, byHeight.getHeight());
		// Integer division truncates, so a 300x200 file asked for at height 50 gives width
		// 300*50/200 = 75.
		assertEquals(served.getWidth() * 50 / served.getHeight(), byHeight.getWidth());
		Bitmap byWidth = loadAt(url, 50, 0);
		assertEquals(50, byWidth.getWidth());
		assertEquals(served.getHeight() * 50 / served.getWidth(), byWidth.getHeight());
	}

	@Test
	public void sharingButtonsHandTheOfferOn() throws Exception {
		Host.startApp();
		// recreate() tears the activity down and builds it again, so the check below shows that
		// the sharing fragment is not added a second time.
		ActivityController<TodaysOfferActivity> recreated = Robolectric.buildActivity(TodaysOfferActivity.class).setup().recreate();
		recreated.windowFocusChanged(true);
		TodaysOfferActivity screen = recreated.get();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.offer_sharing_container)).getChildCount());
		Offer offer = Host.partners().getCurrentPartner().getCurrentOffer();
		showsServerImage(screen.imageView, offer.getAndroid_offer_url().toString());

		screen.findViewById(R.id.buttonFacebook).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent is read in
		// the order the clicks happened.
		Intent facebook = shadowOf(screen).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
		assertEquals(offer.getOffer_facebook(), facebook.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(screen.getEmailSubject(), facebook.getStringExtra(Intent.EXTRA_SUBJECT));
		// The image is passed as a BitmapCache key rather than as a bitmap, so the key must still
		// resolve in the cache.
		assertNotNull(BitmapCache.fromCache(facebook.getStringExtra(SharingFragment.SHARED_IMAGE_KEY)));

		screen.findViewById(R.id.buttonTwitter).performClick();
		Intent twitter = shadowOf(screen).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
		assertEquals(offer.getOffer_twitter(), twitter.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(twitter.hasExtra(Intent.EXTRA_SUBJECT));

		screen.findViewById(R.id.buttonEmail).performClick();
		// The started intent carries the mail intent in its EXTRA_INTENT, so the mail intent is
		// taken out before its type and text are checked.
		Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals(offer.getOffer_email(), email.getStringExtra(Intent.EXTRA_TEXT));

		screen.findViewById(R.id.buttonSms).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS text goes in the "sms_body" extra, not in EXTRA_TEXT.
		assertEquals(offer.getOffer_sms(), sms.getStringExtra("sms_body"));
	}
}
