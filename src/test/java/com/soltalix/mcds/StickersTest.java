/*
 * Walks the sticker flow across its screens: the sticker book, the AR screen that offers the day's
 * sticker, the share and sorry screens reached by saving it, and the redemption of a full book.
 * Each screen reads the collected count and timer through MagicStickerManager, which the tests
 * fill with collect() before building a screen. Shown images are compared with drawables by their
 * centre pixel. Host.servers() is applied as a rule around every test.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualcomm.qcar2.QCARRenderer;
import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.Partner;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13 the sticker book, J14 getting a sticker in AR, J15 sharing it, J16 sorry, J17 redeeming the book. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * One manager is enough for all tests, because its state is read back from the application's
	 * preferences.
	 */
	private final MagicStickerManager stickers = new MagicStickerManager();

	@Rule
	public final ExternalResource servers = Host.servers();

	/**
	 * Compares images by their centre pixel only, a cheap fingerprint shared by the three
	 * overloads below.
	 */
	private static int pixel(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static int pixel(ImageView view) {
		return pixel(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	/**
	 * Decodes a drawable resource, so its centre pixel can be compared with what a screen shows.
	 */
	private int pixel(int drawable) {
		return pixel(((BitmapDrawable) app.getResources().getDrawable(drawable)).getBitmap());
	}

	/**
	 * Each call collects one sticker on the same day; collecting does not advance the day's index.
	 */
	private void collect(int count) {
		for (int i = 0; i < count; i++) {
			stickers.collectSticker(app);
		}
	}

	private MagicStickersActivity book() {
		// Focus is delivered after setup, as on a device once the window shows, so the checks that
		// follow see what the screen does on gaining focus.
		ActivityController<MagicStickersActivity> controller = Robolectric.buildActivity(MagicStickersActivity.class).setup();
		controller.windowFocusChanged(true);
		return controller.get();
	}

	private static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bookShowsItsStageAndGetMoreOpensTheNextSticker() throws Exception {
		Host.startApp();
		MagicStickersActivity empty = book();
		assertEquals("file:///android_asset/MagicStickersInstructions.html", TodaysOfferTest.dialogPage());
		// Waits until the GetMore handler has logged the server's time data before the stage image
		// and the Get More button are checked.
		Host.waitFor(() -> Host.logged("MagicStickersActivity::GetMoreHandler", "Got time data: {\"seconds\""));
		assertEquals(pixel(R.drawable.stickerbook), pixel(empty.ivStickerView));
		empty.btnGetMore.performClick();
		Intent getMore = shadowOf(empty).getNextStartedActivity();
		// With nothing collected, the next sticker is the fries texture and it counts as new.
		assertEquals(R.raw.friestexture, getMore.getIntExtra("next_sticker_texture", 0));
		assertTrue(getMore.getBooleanExtra("is_new_sticker", false));

		// After three collected on the same day, the book shows the bagel stage. Get More then
		// offers no new sticker, since today's is already taken.
		collect(3);
		MagicStickersActivity three = book();
		assertEquals(pixel(R.drawable.android_bagelsticker), pixel(three.ivStickerView));
		three.btnGetMore.performClick();
		assertFalse(shadowOf(three).getNextStartedActivity().getBooleanExtra("is_new_sticker", true));
	}

	@Test
	public void fullBookOffersRedeemAndOpensTheRunningRedemption() throws Exception {
		Host.startApp();
		// Eight stickers fill the book: Redeem becomes visible and Get More is removed.
		collect(8);
		MagicStickersActivity full = book();
		assertEquals(pixel(R.drawable.android_bigmacsticker), pixel(full.ivStickerView));
		assertEquals(View.VISIBLE, full.btnRedeem.getVisibility());
		assertEquals(View.GONE, full.btnGetMore.getVisibility());
		full.btnRedeem.performClick();
		assertEquals(RedeemMagicStickersActivity.class.getName(), opened(full));

		// With the redeem timer running, simply opening the book leads to the redemption screen.
		stickers.startRedeemTimer(app);
		assertEquals(RedeemMagicStickersActivity.class.getName(), opened(book()));
	}

	@Test
	public void saveOverlayFollowsTheTargetAndSaveOpensShareOrSorry() throws Exception {
		Host.view("chickensticker");
		// These are the extras Get More passes on: the texture of the sticker to show and whether
		// it is new.
		Intent intent = new Intent().putExtra("next_sticker_texture", R.raw.chickentexture).putExtra("is_new_sticker", true);
		ActivityController<GetMagicStickersActivity> controller = Robolectric.buildActivity(GetMagicStickersActivity.class, intent).setup();
		GetMagicStickersActivity screen = controller.get();
		QCARRenderer renderer = Host.drawFrame(screen);
		View overlay = (View) screen.findViewById(R.id.buttonSave).getParent();
		// The save overlay shows while the chickensticker target is in view. Host.view() with no
		// name takes the target away, and after the next frame the overlay turns invisible.
		Host.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
		Host.view();
		renderer.onDrawFrame(null);
		Host.waitFor(() -> overlay.getVisibility() == View.INVISIBLE);

		screen.findViewById(R.id.buttonSave).performClick();
		assertEquals(ShareMagicStickerActivity.class.getName(), opened(screen));
		// The screen reads the new-sticker flag on each click, so changing the intent sends the
		// same button to the sorry screen instead.
		screen.setIntent(intent.putExtra("is_new_sticker", false));
		screen.findViewById(R.id.buttonSave).performClick();
		assertEquals(SorryMagicStickerActivity.class.getName(), opened(screen));
		controller.pause().stop().destroy();
	}

	@Test
	public void sharedStickerIsCollectedShownAndShared() throws Exception {
		Host.startApp();
		// recreate() builds the screen a second time. A count of one afterwards shows the sticker
		// is collected once, not once per creation.
		ShareMagicStickerActivity screen = Robolectric.buildActivity(ShareMagicStickerActivity.class).setup().recreate().get();
		assertEquals(1, stickers.getCollectedStickers(app));
		assertEquals(pixel(R.drawable.friesimage), pixel(screen.shareSticker));
		// The sharing container still holds a single child after recreation, so nothing is added
		// twice.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.offer_sharing_container)).getChildCount());
		screen.findViewById(R.id.buttonFacebook).performClick();
		Partner partner = Host.partners().getCurrentPartner();
		assertEquals(partner.getSticker_sharing_facebook(),
				shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		screen.btnGetMore.performClick();
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(MagicStickersActivity.class.getName(), back.getComponent().getClassName());
		// Get More returns to the book with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen, so
		// share screens do not pile up on the back stack.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sorryScreenShowsTodaysStickerAndGoesBack() throws Exception {
		collect(2);
		SorryMagicStickerActivity screen = Robolectric.buildActivity(SorryMagicStickerActivity.class).setup().get();
		// With two collected, the sorry screen is expected to show the chicken image.
		assertEquals(pixel(R.drawable.chickenimage), pixel(screen.stickerView));
		screen.btnGetMore.performClick();
		assertEquals(MagicStickersActivity.class.getName(), opened(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void redeemingTheBookShowsTheRewardThenEmptiesTheBook() throws Exception {
		Host.startApp();
		collect(8);
		ActivityController<RedeemMagicStickersActivity> controller = Robolectric.buildActivity(RedeemMagicStickersActivity.class).setup();
		controller.windowFocusChanged(true);
		RedeemMagicStickersActivity screen = controller.get();
		Partner partner = Host.partners().getCurrentPartner();
		TodaysOfferTest.showsServerImage(screen.imageView, partner.getAndroid_sticker_offer_image().toString());
		screen.rlShowOffer.performClick();
		// Tapping the offer opens the terms page that the partner data gives for sticker offers.
		assertEquals(partner.getSticker_offer_terms_android().toString(), TodaysOfferTest.dialogPage());

		screen.btnStartTimer.performClick();
		// Confirms the dialog, then idles the main looper so the timer panel is shown before it is
		// checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.rlTimer.getVisibility());
		// Stopping and restarting the screen checks that the countdown survives being hidden; five
		// minutes of looper time then run it out.
		controller.pause().stop().restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(MagicStickersActivity.class.getName(), opened(screen));
		// Exactly one start happens: the book opens once when the timer ends, and by then the book
		// is empty.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(0, stickers.getCollectedStickers(app));
	}
}
