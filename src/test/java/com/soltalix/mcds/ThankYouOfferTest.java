/*
 * Follows the thank-you offer from its screen through confirming redemption and the five-minute
 * countdown to the switch to today's offer, checking both the app's state and what the server
 * recorded. The redemption reaches the server asynchronously, so the test waits on PartnerManager
 * before asking the server through serverSays. A second copy of the screen and a stop and restart
 * of the first show that the countdown carries on while the screen is away.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soltalix.mcds.models.Partner;
import com.soltalix.mcds.models.PartnerManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10 the thank-you offer: redeem, five-minute coupon, then today's offer. */
@RunWith(RobolectricTestRunner.class)
public class ThankYouOfferTest {

	@Rule
	public final ExternalResource servers = Host.servers();

	/**
	 * Returns the server's redeemed.json answer for a device token as a UTF-8 string;
	 * try-with-resources closes the stream.
	 */
	private static String serverSays(String token) throws Exception {
		try (InputStream in = new URL("https://notify.example/api/notify/v2/devices/redeemed.json?token=" + token).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void redeemingShowsTheCouponForFiveMinutesThenTodaysOffer() throws Exception {
		Intent mainIntent = Host.startApp();
		ActivityController<ThankYouOfferActivity> controller = Robolectric.buildActivity(ThankYouOfferActivity.class).setup();
		// Focus is given after setup, as on a device, before the image and offer panel are
		// checked.
		controller.windowFocusChanged(true);
		ThankYouOfferActivity screen = controller.get();
		Partner partner = Host.partners().getCurrentPartner();
		TodaysOfferTest.showsServerImage(screen.imageView, partner.getAndroid_thankyou_offer_image().toString());
		screen.rlShowOffer.performClick();
		assertEquals(partner.getThankyou_offer_terms_android().toString(), TodaysOfferTest.dialogPage());
		assertEquals(View.VISIBLE, screen.rlStartTimer.getVisibility());

		screen.btnStartTimer.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper after confirming, so the timer panel has replaced the start panel
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.rlTimer.getVisibility());
		assertEquals(View.GONE, screen.rlStartTimer.getVisibility());
		PartnerManager partners = Host.partners();
		// Polls until the redeemed state is set before asking the server, since the report is not
		// finished when the click returns.
		Host.waitFor(() -> partners.thankYouOfferRedeemed());
		assertEquals("{\"redeemed\": true}", serverSays("368657D6-2697-4627-5A3C-1E2B7D9F0A14"));

		// A freshly built screen already shows the running timer, so the countdown is restored
		// from stored state rather than held only by the first screen.
		ActivityController<ThankYouOfferActivity> reopened = Robolectric.buildActivity(ThankYouOfferActivity.class).setup();
		assertEquals(View.VISIBLE, reopened.get().rlTimer.getVisibility());
		reopened.pause().stop().destroy();
		controller.pause().stop().restart().resume();

		// Five minutes of looper time run the countdown out: the text ends at 0:00, today's offer
		// opens exactly once and the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("0:00", screen.txtTimer.getText().toString());
		assertEquals(TodaysOfferActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
		// Building the main screen again from the startup intent shows today's offer, because the
		// redeemed state persists.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		assertEquals(View.VISIBLE, main.todaysOfferButton.getVisibility());
	}
}
