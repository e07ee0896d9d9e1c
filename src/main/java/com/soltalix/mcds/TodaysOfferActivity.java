/*
 * Shows today's offer image and hosts a SharingFragment, giving it the offer's share texts and
 * image through ISharingFragmentSupport. Each getter reads PartnerManager's current partner and
 * offer at call time, so a share uses the offer that is current when a button is tapped. A terms
 * dialog shows the offer's Android terms page in a WebView.
 */
package com.soltalix.mcds;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.PartnerManager;
import com.soltalix.util.AsyncImageLoader;
import com.soltalix.util.BitmapCache;

import java.net.URI;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class TodaysOfferActivity extends CustomRoboFragActivity implements
		ISharingFragmentSupport {

	@InjectView(R.id.imageViewTodaysOffer)
	ImageView imageView;

	@Inject
	PartnerManager partnerManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todays_offer);
		
		// The transaction is committed only when the fragment is added; on recreation it is begun
		// and left unused.
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// SharingFragment casts this activity to ISharingFragmentSupport, so this class must keep
		// implementing it. A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			ft.add(R.id.offer_sharing_container, new SharingFragment()).commit();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Width and height are read once focus arrives, when layout has sized the ImageView; the
		// image is requested again each time focus returns.
		if (hasFocus) {
			final URI imageURL = partnerManager.getCurrentPartner()
					.getCurrentOffer().getAndroid_offer_url();
			final Point size = new Point();
			size.x = imageView.getWidth();
			size.y = imageView.getHeight();
			AsyncImageLoader.load(imageView, imageURL.toString(), size.x,
					size.y);
		}
	}

    /**
     * The clicked View is used only to get a Context for the WebView and the dialog.
     */
    public void showTerms(final View v) {
        Ln.d("clicked the fine print");
        final WebView terms = new WebView(v.getContext());
        terms.loadUrl(partnerManager.getCurrentPartner().getCurrentOffer().getOffer_terms_android_url().toString());
        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setView(terms);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

	@Override
	public Bitmap getImage() {
		final URI imageURL = partnerManager.getCurrentPartner()
				.getCurrentOffer().getAndroid_offer_url();
		// Looks up the cache with the same URL string passed to AsyncImageLoader.load above;
		// SharingFragment then stores whatever this returns under its own key.
		return BitmapCache.fromCache(imageURL.toString());
	}

	@Override
	public String getEmailSubject() {
		return "Want to go to Example Burger®?";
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
    
	@Override
	public String getSharedFacebook() {
		// Each share getter returns the current offer's matching text field; this one becomes
		// EXTRA_TEXT for FacebookActivity.
		return partnerManager.getCurrentPartner().getCurrentOffer()
				.getOffer_facebook();
	}

	@Override
	public String getSharedTwitter() {
		return partnerManager.getCurrentPartner().getCurrentOffer()
				.getOffer_twitter();
	}

	@Override
	public String getSharedEmail() {
		return partnerManager.getCurrentPartner().getCurrentOffer()
				.getOffer_email();
	}

	@Override
	public String getSharedSms() {
		return partnerManager.getCurrentPartner().getCurrentOffer()
				.getOffer_sms();
	}
}
