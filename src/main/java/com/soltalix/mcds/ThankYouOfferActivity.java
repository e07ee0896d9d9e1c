/*
 * Runs the one-time redemption of a thank-you offer: a confirmation dialog, then a countdown
 * during which the offer stays on screen. ThankYouOfferManager keeps the redeem timer, so onStart
 * resumes the countdown from the stored remaining seconds and onStop cancels the running
 * CountDownTimer. When the countdown ends, the stored timer is cleared and the user is sent to
 * TodaysOfferActivity. The offer image and the terms page come from the current partner in
 * PartnerManager.
 */
package com.soltalix.mcds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.PartnerManager;
import com.soltalix.mcds.models.ThankYouOfferManager;
import com.soltalix.util.AsyncImageLoader;

import java.net.URI;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class ThankYouOfferActivity extends CustomRoboFragActivity {

	@InjectView(R.id.showOffer)
	RelativeLayout rlShowOffer;
	
	@InjectView(R.id.btnStartTimer)
	RelativeLayout btnStartTimer;
	
	@InjectView(R.id.txtTimer)
	TextView txtTimer;
	
	@InjectView(R.id.rlStartTimer)
	RelativeLayout rlStartTimer;
	
	@InjectView(R.id.rlTimer)
	RelativeLayout rlTimer;
	
	@InjectView(R.id.imgOffer)
	ImageView imageView;
	
	@Inject
	ThankYouOfferManager thankyouOfferManager;
	
	@Inject
	PartnerManager partnerManager;

	// The running countdown; onStop cancels it and onStart starts it again from the stored time.
	private CountDownTimer timer;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you_offer);
        
		btnStartTimer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				// Cancel has an empty listener; pressing any AlertDialog button dismisses the
				// dialog, so nothing else happens.
				builder.setNeutralButton("Cancel",new DialogInterface.OnClickListener (){
					public void onClick(final DialogInterface dialog,
							final int which) {
					}
				});
				
				builder.setPositiveButton("Redeem",new DialogInterface.OnClickListener (){
					public void onClick(final DialogInterface dialog,
							final int which) {
						startTimerDialog();
					}
				});
				
				builder.setTitle("Wait!");
				builder.setMessage("You are about to redeem your Thank You Offer. The offer coupon will only be visible for 5 minutes, and can only be redeemed one time. Press the Redeem Now button ONLY when you are in front of an available cashier.");
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
	    });
		
		rlShowOffer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Ln.d("clicked the fine print");
				// The partner's Android terms URL is loaded into a WebView that makes up the
				// dialog's whole content.
				final WebView terms = new WebView(v.getContext());
				terms.loadUrl(partnerManager.getCurrentPartner().getThankyou_offer_terms_android().toString());
				final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setView(terms);
				
				final AlertDialog dialog = builder.create();
				dialog.show();
		
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Loading waits for focus because by then the ImageView has been laid out, so its width
		// and height give the size to load at; the image is loaded again each time focus returns.
		if (hasFocus) {
			final URI imageURL = partnerManager.getCurrentPartner().getAndroid_thankyou_offer_image();
			final Point size = new Point();
			size.x = imageView.getWidth();
			size.y = imageView.getHeight();
			AsyncImageLoader.load(imageView, imageURL.toString(), size.x,
					size.y);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    // This check runs on every start, so a countdown begun before the screen was stopped or
	    // recreated continues from the time left instead of restarting.
	    if (thankyouOfferManager.isRedeemTimerActive(this)) {
			startTimer(thankyouOfferManager.redeemTimerSecondsRemaining(this));
		} else {
			rlStartTimer.setVisibility(View.VISIBLE);
			rlTimer.setVisibility(View.GONE);
		}
	    EasyTracker.getInstance().activityStart(this);
	}
	
	protected void startTimerDialog() {
		Ln.d("Starting the timer thingy");
		
		// The redemption is reported to PartnerManager and the countdown is shown only when the
		// manager accepts starting the timer; on false nothing on screen changes.
		if (thankyouOfferManager.startRedeemTimer(this)) {
			partnerManager.redeemThankYouOffer();
			startTimer(thankyouOfferManager.redeemTimerSecondsRemaining(this));
		}
	}
	
	protected void startTimer(long seconds) {
		rlStartTimer.setVisibility(View.GONE);
		rlTimer.setVisibility(View.VISIBLE);
		// Seconds are converted to milliseconds, with one tick per second.
		timer = new CountDownTimer(seconds * 1000, 1000) {

		     public void onTick(long millisUntilFinished) {
		    	 // Shows minutes, then seconds padded to two digits: with 125000 ms left, 125000 /
		    	 // 60000 = 2 and (125000 / 1000) % 60 = 5, giving "2:05".
		    	 txtTimer.setText(String.format("%01d:%02d", millisUntilFinished / 60000, 
		    			 (millisUntilFinished / 1000) % 60));
		     }

		     public void onFinish() {
	    		txtTimer.setText("0:00");
	    		timerFinished();
		     }
		     
		  }.start();
	} 

	protected void timerFinished() {
		Ln.d("timer thingy finished");
		// Clearing the stored timer makes the next onStart show the start button again instead of
		// resuming.
		thankyouOfferManager.clearRedeemTimer(this);
		final Intent intent = new Intent(this, TodaysOfferActivity.class);
		intent.addFlags(
		Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		finish();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            // The field stays null until a countdown has been started.
            timer.cancel();
        }
        EasyTracker.getInstance().activityStop(this);
    }
}
