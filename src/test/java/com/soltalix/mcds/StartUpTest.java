/*
 * Covers launch through to the main screen. Partner data is fetched from a local AppServer, or
 * taken from bundled data when no server runs; the thank-you redemption state follows from it, and
 * that decides which offer button the main screen shows. Host.startApp() returns the intent for
 * MainActivity, which mainScreen checks before building the screen. Tests that start AppServer
 * rely on the @After hook to stop it, so the next test sees no server.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soltalix.mcds.models.PartnerManager;

import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** J1 start-up, J2 partner data, J3 the thank-you redemption check, J4 the main screen's offer. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@After
	public void stopServer() {
		// Runs after every test, including those that never started the server.
		AppServer.stop();
	}

	/**
	 * Fails early if startup led anywhere but the main screen, then builds that screen from the
	 * same intent.
	 */
	private static MainActivity mainScreen(Intent intent) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void newDeviceGetsDownloadedDataAndTheThankYouOffer() throws Exception {
		AppServer.start();
		MainActivity main = mainScreen(Host.startApp());
		PartnerManager partners = Host.partners();
		// The downloaded partner name differs from the bundled one, which is how the tests tell
		// the two sources apart.
		assertEquals("Example Burger of Springfield", partners.getCurrentPartner().getName());
		assertFalse(partners.thankYouOfferRedeemed());
		assertEquals(View.VISIBLE, main.thankyouOfferButton.getVisibility());
		assertEquals(View.GONE, main.todaysOfferButton.getVisibility());
	}

	@Test
	public void withoutServersTheBundledDataAndTodaysOfferAreUsed() throws Exception {
		MainActivity main = mainScreen(Host.startApp());
		PartnerManager partners = Host.partners();
		assertEquals("Example Burger Springfield", partners.getCurrentPartner().getName());
		assertEquals(3, partners.getCurrentPartner().getLocations().size());
		// With no server to ask, the offer counts as redeemed, so today's offer is shown in place
		// of the thank-you offer.
		assertTrue(partners.thankYouOfferRedeemed());
		assertEquals(View.VISIBLE, main.todaysOfferButton.getVisibility());
		assertEquals(View.GONE, main.thankyouOfferButton.getVisibility());
	}

	@Test
	public void partnerDataWithoutAPartnerIsRefused() {
		// An anonymous subclass with an instance initializer reaches the protected
		// parsePartnerData. An empty body, a JSON null and an empty object are each refused.
		new PartnerManager() {
			{
				for (String body : new String[] {"", "null", "{}"}) {
					assertFalse(parsePartnerData(body));
				}
			}
		};
	}

	@Test
	public void leavingTheSplashScreenEarlyOpensNoMainScreen() throws Exception {
		Host.deviceId();
		// The splash goes through its whole lifecycle at once, so it is left before the partner
		// data finishes loading.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy().get();
		PartnerManager partners = Host.partners();
		// Waits for loading to end, then lets one second pass on the main looper, so any delayed
		// start would already have run before the check.
		Host.waitFor(() -> partners.status == PartnerManager.LOADED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aDeviceThatRedeemedBeforeGetsTodaysOffer() throws Exception {
		AppServer.start();
		// The splash builds this id from the device's ANDROID_ID, 5a3c1e2b7d9f0a14.
		new URL("https://notify.example/api/notify/v2/devices/redeem.json?token="
				+ "368657D6-2697-4627-5A3C-1E2B7D9F0A14").openStream().close();
		// The redemption was recorded on the server before startup, so the launch check reports it
		// redeemed and today's offer is shown.
		MainActivity main = mainScreen(Host.startApp());
		assertTrue(Host.partners().thankYouOfferRedeemed());
		assertEquals(View.VISIBLE, main.todaysOfferButton.getVisibility());
	}
}
