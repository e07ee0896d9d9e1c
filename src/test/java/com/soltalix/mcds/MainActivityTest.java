/*
 * Drives MainActivity and a screen carrying the common options menu under Robolectric, checking
 * each click by reading the next activity started through the shadow. Host.startApp() supplies the
 * launch intent before any main screen is built. The sticker redeem timer started partway through
 * changes where the sticker button leads, and the thank-you redeem timer decides which offer
 * button is visible.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.ThankYouOfferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** J4 the main screen, J5 the common options menu, J24 analytics on a screen's start and stop. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Pops the next queued start from the shadow, so each call consumes exactly one start. With
	 * nothing queued, getNextStartedActivity returns null and the getComponent() call throws.
	 */
	private static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.startApp()).setup().get();
		// buttons and screens are parallel arrays: entry i of one must match entry i of the other,
		// and the loop relies on both having seven entries.
		int[] buttons = {R.id.buttonTodaysOffer, R.id.buttonThankyouOffer, R.id.buttonPhotoBooth,
				R.id.buttonMagicStickers, R.id.buttonFavoriteMcDonalds, R.id.buttonLocalAttractions, R.id.buttonTerms};
		Class<?>[] screens = {TodaysOfferActivity.class, ThankYouOfferActivity.class, PhotoBoothActivity.class,
				MagicStickersActivity.class, FavoriteMcDonaldsActivity.class, LocalAttractionsActivity.class,
				TermsActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.onButtonClick(main.findViewById(buttons[i]));
			assertEquals(screens[i].getName(), opened(main));
		}

		// This comes after the loop, which expects the sticker book. Once the sticker redeem timer
		// runs, the same button leads to the redemption screen instead.
		new MagicStickerManager().startRedeemTimer(main);
		main.onButtonClick(main.findViewById(R.id.buttonMagicStickers));
		assertEquals(RedeemMagicStickersActivity.class.getName(), opened(main));
		// The main screen returns false from onCreateOptionsMenu, so it shows no options menu.
		assertFalse(main.onCreateOptionsMenu(new RoboMenu()));
	}

	@Test
	public void thankYouOfferStaysWhileItsRedeemTimerRuns() throws Exception {
		Intent intent = Host.startApp();
		// The timer is started on the application context before the activity is built, so setup
		// already finds the offer redeemed.
		new ThankYouOfferManager().startRedeemTimer(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(main.partnerManager.thankYouOfferRedeemed());
		assertEquals(View.VISIBLE, main.thankyouOfferButton.getVisibility());

		// checkLabels() is called after clearing so the buttons are worked out again with no timer
		// running. Today's offer then takes the thank-you button's place.
		new ThankYouOfferManager().clearRedeemTimer(main);
		main.checkLabels();
		assertEquals(View.VISIBLE, main.todaysOfferButton.getVisibility());
		assertEquals(View.GONE, main.thankyouOfferButton.getVisibility());
	}

	@Test
	public void commonMenuOpensTheSixScreensAndScreensReportToAnalytics() throws Exception {
		Host.startApp();
		// AttractionDetailActivity stands for any screen with the common menu and is built without
		// extras.
		ActivityController<AttractionDetailActivity> controller =
				Robolectric.buildActivity(AttractionDetailActivity.class).setup();
		ShadowActivity screen = shadowOf(controller.get());
		RoboMenu menu = new RoboMenu(controller.get());
		assertTrue(controller.get().onCreateOptionsMenu(menu));
		// Six items match the six ids below. Unlike the main screen's buttons, the menu has no
		// thank-you entry.
		assertEquals(6, menu.size());
		int[] items = {R.id.menu_todays_offer, R.id.menu_photobooth, R.id.menu_magicstickers,
				R.id.menu_favoritemcds, R.id.menu_localattractions, R.id.menu_privacy};
		Class<?>[] screens = {TodaysOfferActivity.class, PhotoBoothActivity.class, MagicStickersActivity.class,
				FavoriteMcDonaldsActivity.class, LocalAttractionsActivity.class, TermsActivity.class};
		for (int i = 0; i < items.length; i++) {
			screen.clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), opened(controller.get()));
		}

		// setup() has already run onStart, so the start entry exists. The stop entry appears only
		// once pause().stop() has run onStop.
		assertTrue(Host.logged("EasyTracker", "activityStart AttractionDetailActivity"));
		controller.pause().stop();
		assertTrue(Host.logged("EasyTracker", "activityStop AttractionDetailActivity"));
	}
}
