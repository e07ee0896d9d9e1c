/*
 * Reads the current partner's locations from the injected PartnerManager and adds one inflated
 * button per location to locationsView, in list order. Each button remembers its position, which a
 * tap passes on as "ActivityIndex" to the vote screen. Analytics hears of the screen's start and
 * stop.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.Location;
import com.soltalix.mcds.models.PartnerManager;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Builds one button per location of the current partner; a tap opens the vote for that location.
 */
public class FavoriteMcDonaldsActivity extends CustomRoboFragActivity {

	@Inject PartnerManager partnerManager;
	@InjectView(R.id.locationsView) LinearLayout locationsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_mc_donalds);

		// The loop index is the position the vote screen later looks up, so buttons must be added
		// in list order.
		ArrayList<Location> locations = partnerManager.getCurrentPartner().getLocations();
		for (int i = 0; i < locations.size(); i++) {
			locationsView.addView(createLocationButton(locations.get(i), i));
		}
	}

	protected View createLocationButton(Location location, final int index) {
		// Inflated without a parent, so the layout_ attributes of the button's root are dropped
		// and addView gives it LinearLayout's default parameters.
		View btn = getLayoutInflater().inflate(R.layout.attraction_button, null);
		TextView buttonLabel = (TextView) btn.findViewById(R.id.buttonLabel);
		// Two lines: the address, then "city, state".
		buttonLabel.setText(location.getAddress() + "\n" + location.getCity() + ", " + location.getState());

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The vote screen looks the location up by its position in the partner's list.
				Intent intent = new Intent(FavoriteMcDonaldsActivity.this, VoteMcDonaldsActivity.class);
				intent.putExtra("ActivityIndex", index);
				startActivity(intent);
			}
		});
		return btn;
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
