/*
 * Home screen that routes each button to a feature screen and decides which offer button to show.
 * checkLabels runs on every resume, so the choice follows state changed on other screens. Today's
 * offer shows only once the thank-you offer is redeemed and its redeem timer is no longer active;
 * otherwise the thank-you offer shows. onButtonClick dispatches clicks by view id, and the sticker
 * button opens the redeem screen while its timer is active and the sticker book otherwise.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.PartnerManager;
import com.soltalix.mcds.models.ThankYouOfferManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MainActivity extends RoboActivity {

	@Inject ThankYouOfferManager thankYouOfferManager;
	@Inject PartnerManager partnerManager;
	@Inject MagicStickerManager magicStickerManager;

	@InjectView(R.id.buttonTodaysOffer) RelativeLayout todaysOfferButton;	
	@InjectView(R.id.buttonThankyouOffer) RelativeLayout thankyouOfferButton;
	@InjectView(R.id.location_label) TextView locationLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning false means no options menu is shown on this screen.
	    return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check to see which offer we will show in the location label
		checkLabels();
	}
	
	public void checkLabels() {
		// Both conditions must hold for today's offer, and exactly one of the two buttons is
		// visible after each call.
		if(partnerManager.thankYouOfferRedeemed() && !thankYouOfferManager.isRedeemTimerActive(this)) {
			todaysOfferButton.setVisibility(View.VISIBLE);
			thankyouOfferButton.setVisibility(View.GONE);
		} else {
			todaysOfferButton.setVisibility(View.GONE);
			thankyouOfferButton.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Ids that are not listed leave intent null, so the click does nothing.
	 */
	public void onButtonClick(View v) {
		
		Intent intent = null;
		
		switch(v.getId()) {
		case R.id.buttonTodaysOffer:
			intent = new Intent(this, TodaysOfferActivity.class);
			break;
		case R.id.buttonThankyouOffer:
			intent = new Intent(this, ThankYouOfferActivity.class);
			break;
		case R.id.buttonPhotoBooth:
			intent = new Intent(this, PhotoBoothActivity.class);
			break;
		case R.id.buttonMagicStickers:
			if(magicStickerManager.isRedeemTimerActive(this)) {
				intent = new Intent(this, RedeemMagicStickersActivity.class);

			} else {
				intent = new Intent(this, MagicStickersActivity.class);
			}
			break;
		case R.id.buttonFavoriteMcDonalds:
			intent = new Intent(this, FavoriteMcDonaldsActivity.class);
			break;
		case R.id.buttonLocalAttractions:
			intent = new Intent(this, LocalAttractionsActivity.class);
			break;
		case R.id.buttonTerms:
			intent = new Intent(this, TermsActivity.class);
			break;	
		}
		
		if(intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Analytics tracking follows the activity's visible lifetime, paired with onStop.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
	protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
