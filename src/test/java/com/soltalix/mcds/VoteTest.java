/*
 * Robolectric tests for the favorite-location list, the vote screen and the vote offer screen.
 * Each row of the list opens VoteMcDonaldsActivity with the row's index in the "ActivityIndex"
 * extra. A vote only counts once at least one reason is toggled on: it then logs an event through
 * the Tracker stub, opens VoteOfferActivity and finishes. Only the last test starts AppServer, and
 * it is stopped after every test.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.soltalix.mcds.models.Partner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

/** J18 the favorite restaurant list, J19 the vote, J20 the vote offer. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	@After
	public void stopServer() {
		// Runs after every test; stop() does nothing when the server was never started, and
		// otherwise clears its redemptions so none carry over to the next test.
		AppServer.stop();
	}

	@Test
	public void eachLocationOpensTheVoteForItsIndex() throws Exception {
		Host.startApp();
		FavoriteMcDonaldsActivity list = Robolectric.buildActivity(FavoriteMcDonaldsActivity.class).setup().get();
		assertEquals(3, list.locationsView.getChildCount());
		// Row 1 is the second of the three locations.
		TextView label = list.locationsView.getChildAt(1).findViewById(R.id.buttonLabel);
		assertEquals("2500 Wabash Avenue\nSpringfield, IL", label.getText().toString());
		list.locationsView.getChildAt(1).performClick();
		Intent vote = shadowOf(list).getNextStartedActivity();
		assertEquals(VoteMcDonaldsActivity.class.getName(), vote.getComponent().getClassName());
		// The default -1 tells a missing extra apart from index 0.
		assertEquals(1, vote.getIntExtra("ActivityIndex", -1));
	}

	@Test
	public void votingNeedsAReasonThenReportsTheReasonsAndOpensTheOffer() throws Exception {
		Host.startApp();
		// Index 2 picks the third location, whose address is split over two text views.
		ActivityController<VoteMcDonaldsActivity> controller = Robolectric.buildActivity(VoteMcDonaldsActivity.class,
				new Intent().putExtra("ActivityIndex", 2)).setup();
		controller.windowFocusChanged(true);
		VoteMcDonaldsActivity vote = controller.get();
		assertEquals("3001 Dirksen Parkway", vote.tvLocationAddress.getText().toString());
		assertEquals("Springfield, IL", vote.tvLocationAddress2.getText().toString());
		// The location image is scaled so its bitmap is exactly as wide as the view.
		assertEquals(vote.ivLocation.getWidth(), ((BitmapDrawable) vote.ivLocation.getDrawable()).getBitmap().getWidth());

		// No reason is toggled on yet, so voting starts nothing and the screen stays open.
		vote.voteClicked(vote.buttonClean);
		assertNull(shadowOf(vote).getNextStartedActivity());
		assertFalse(vote.isFinishing());

		vote.buttonFriendly.performClick();
		// A second click toggles Friendly off again, leaving Clean and Decor on, as the gray and
		// green checks below show.
		vote.buttonFriendly.performClick();
		vote.buttonClean.performClick();
		vote.buttonDecor.performClick();
		assertEquals(R.drawable.checkgray, shadowOf(vote.ivFriendly.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.checkgreen, shadowOf(vote.ivClean.getDrawable()).getCreatedFromResId());
		vote.voteClicked(vote.buttonClean);
		// The Tracker stub logs category, action, label and value joined by " | ". The label lists
		// the reasons that are on ("Clean, Decor"), and the value is null.
		assertTrue(Host.logged("EasyTracker", "sendEvent Location Vote | 3001 Dirksen Parkway | Clean, Decor | null"));
		assertEquals(VoteOfferActivity.class.getName(), shadowOf(vote).getNextStartedActivity().getComponent().getClassName());
		assertTrue(vote.isFinishing());
	}

	@Test
	public void voteOfferShowsTheServersImageAndTerms() throws Exception {
		// Only this test needs the local server, and it must run before the app starts and fetches
		// data.
		AppServer.start();
		Host.startApp();
		ActivityController<VoteOfferActivity> controller = Robolectric.buildActivity(VoteOfferActivity.class).setup();
		controller.windowFocusChanged(true);
		VoteOfferActivity offer = controller.get();
		Partner partner = Host.partners().getCurrentPartner();
		TodaysOfferTest.showsServerImage(offer.ivVoteOffer, partner.getAndroid_voting_offer_image().toString());
		offer.showTerms(offer.ivVoteOffer);
		assertEquals(partner.getVoting_offer_terms_android().toString(), TodaysOfferTest.dialogPage());
	}
}
