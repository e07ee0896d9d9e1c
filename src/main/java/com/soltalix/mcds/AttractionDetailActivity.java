/*
 * Reads the position from the "ActivityIndex" extra and takes that entry from the current
 * partner's attractions, through the injected PartnerManager. It fills the name and description
 * views and reports the screen's start and stop to analytics. The partner data must be loaded
 * before this screen opens.
 */
package com.soltalix.mcds;

import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.Attraction;
import com.soltalix.mcds.models.PartnerManager;

import roboguice.inject.InjectView;

/**
 * Shows the attraction at the position given in "ActivityIndex" of the current partner's list.
 */
public class AttractionDetailActivity extends CustomRoboFragActivity {

	@Inject PartnerManager partnerManager;
	/**
	 * RoboGuice sets these views when the content view is set, so they are usable only after
	 * setContentView.
	 */
	@InjectView(R.id.attractionName) TextView attractionName;
	@InjectView(R.id.attractionDescription) TextView attractionDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attraction_detail);

		// With no extra the first attraction, index 0, is shown.
		int index = getIntent().getIntExtra("ActivityIndex", 0);
		Attraction attraction = partnerManager.getCurrentPartner().getAttractions().get(index);
		attractionName.setText(attraction.getName());
		attractionDescription.setText(attraction.getDescription());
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
