/*
 * Gives every subclass the common menu. Each known item starts its screen on top of the current
 * one and returns true; any other id is left to the base activity's handling.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the app's plain screens: RoboGuice injection, fragments and the common options menu.
 */
public class CustomRoboFragActivity extends RoboFragmentActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_todays_offer:
			startActivity(new Intent(this, TodaysOfferActivity.class));
			break;
		case R.id.menu_photobooth:
			startActivity(new Intent(this, PhotoBoothActivity.class));
			break;
		case R.id.menu_magicstickers:
			startActivity(new Intent(this, MagicStickersActivity.class));
			break;
		case R.id.menu_favoritemcds:
			startActivity(new Intent(this, FavoriteMcDonaldsActivity.class));
			break;
		case R.id.menu_localattractions:
			startActivity(new Intent(this, LocalAttractionsActivity.class));
			break;
		case R.id.menu_privacy:
			startActivity(new Intent(this, TermsActivity.class));
			break;
		// Ids not listed, such as home or system items, get the base class's result instead of
		// true.
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
