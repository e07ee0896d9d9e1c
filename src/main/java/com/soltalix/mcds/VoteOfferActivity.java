/*
 * Shows the current partner's voting offer image and, on request, its terms. The image is loaded
 * asynchronously when the window gains focus, sized to the image view's measured width and height.
 * showTerms loads the terms URL into a WebView and shows it as the content of an alert dialog.
 */
package com.soltalix.mcds;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.PartnerManager;
import com.soltalix.util.AsyncImageLoader;

import java.net.URI;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class VoteOfferActivity extends CustomRoboFragActivity {
	@InjectView(R.id.ivVoteOffer)
	ImageView ivVoteOffer;
	
	@Inject
	PartnerManager partnerManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_offer);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Sizes are read here because the view has no measured size before layout; the load
	    // repeats each time focus returns.
	    if(hasFocus) {
			URI imageURL = partnerManager.getCurrentPartner().getAndroid_voting_offer_image();
			Point size = new Point();
			size.x = ivVoteOffer.getWidth();
			size.y = ivVoteOffer.getHeight();
	        AsyncImageLoader.load(ivVoteOffer, imageURL.toString(), size.x, size.y);
	    }
	}
	
	public void showTerms(View v) {
		Ln.d("clicked the fine print");
		// A new WebView is built on every click from the clicked view's context and becomes the
		// dialog's only content; no buttons are set on the builder.
		WebView terms = new WebView(v.getContext());
		terms.loadUrl(partnerManager.getCurrentPartner().getVoting_offer_terms_android().toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setView(terms);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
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
