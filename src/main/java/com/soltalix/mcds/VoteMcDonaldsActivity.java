/*
 * Shows one location of the current partner, chosen by the "ActivityIndex" intent extra, and lets
 * the user toggle any of four vote reasons. Each row click flips its label in mVotes and swaps
 * that row's check image. voteClicked then sends the chosen labels to the analytics tracker and
 * opens VoteOfferActivity. The location image is rescaled after the window gains focus, once view
 * sizes are known.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.Location;
import com.soltalix.mcds.models.PartnerManager;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class VoteMcDonaldsActivity extends CustomRoboFragActivity {

	@InjectView(R.id.buttonFriendly)
	RelativeLayout buttonFriendly;
	@InjectView(R.id.buttonClean)
	RelativeLayout buttonClean;
	@InjectView(R.id.buttonCloseBy)
	RelativeLayout buttonCloseBy;
	@InjectView(R.id.buttonDecor)
	RelativeLayout buttonDecor;
	
	@InjectView(R.id.ivFriendly)
	ImageView ivFriendly;
	@InjectView(R.id.ivClean)
	ImageView ivClean;
	@InjectView(R.id.ivCloseBy)
	ImageView ivCloseBy;
	@InjectView(R.id.ivDecor)
	ImageView ivDecor;
	@InjectView(R.id.ivLocation)
	ImageView ivLocation;

	@InjectView(R.id.tvLocationAddress)
	TextView tvLocationAddress;
	@InjectView(R.id.tvLocationAddress2)
	TextView tvLocationAddress2;

	/**
	 * These labels are what mVotes stores and what the analytics event label is built from.
	 */
	static final String FRIENDLY = "Friendly";
	static final String CLEAN = "Clean";
	static final String CLOSEBY = "Close By";
	static final String DECOR = "Decor";
	/**
	 * The selected labels in click order; listControl keeps each label in it at most once.
	 */
	private ArrayList<String> mVotes;
	
	Location mLocation;
	
	@Inject
	PartnerManager partnerManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_mc_donalds);
		Intent intent = getIntent();
		// A missing extra falls back to index 0, the partner's first location.
		int index = intent.getIntExtra("ActivityIndex", 0);
		mLocation = partnerManager.getCurrentPartner().getLocations().get(index);

		tvLocationAddress.setText(mLocation.getAddress());
		tvLocationAddress2.setText(mLocation.getCity() + ", "
				+ mLocation.getState());

		mVotes = new ArrayList<String>();

		buttonFriendly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listControl(FRIENDLY, ivFriendly);
			}
		});
		buttonClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listControl(CLEAN, ivClean);
			}
		});
		buttonCloseBy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listControl(CLOSEBY, ivCloseBy);
			}
		});
		buttonDecor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listControl(DECOR, ivDecor);
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// This runs on focus gain because views report zero width before layout. The new
			// height keeps the bitmap's aspect ratio: a 400x200 image in a 600-wide view becomes
			// 600x300.
			Bitmap orig = ((BitmapDrawable) ivLocation.getDrawable())
					.getBitmap();
			Point size = new Point();
			size.x = ivLocation.getWidth();
			size.y = (size.x * orig.getHeight()) / orig.getWidth();
			Bitmap bmp = Bitmap.createScaledBitmap(orig, size.x, size.y, true);
			ivLocation.setImageBitmap(bmp);
		}
	}

	/**
	 * A second click on the same row removes the label and restores the gray check, so mVotes
	 * always matches the rows shown in green.
	 */
	void listControl(String name, ImageView toggleImage) {
		if (mVotes.contains(name)) {
			mVotes.remove(name);
			toggleImage.setImageResource(R.drawable.checkgray);
		} else {
			mVotes.add(name);
			toggleImage.setImageResource(R.drawable.checkgreen);
		}
	}

	public void voteClicked(View v) {
		// With nothing selected the click does nothing and the user stays on this screen.
		if (mVotes.size() > 0) {
			// The label is the list's toString with its brackets stripped, so [Friendly, Decor] is
			// sent as "Friendly, Decor"; the action is the displayed street address.
			EasyTracker.getTracker().sendEvent("Location Vote", tvLocationAddress.getText().toString(), mVotes.toString().replaceAll("[\\[\\]]", ""), null);
			Intent intent = new Intent(this, VoteOfferActivity.class);
			startActivity(intent);
			// finish removes this screen, so Back from the offer screen does not return to voting.
			finish();
		}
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
