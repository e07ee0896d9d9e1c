package com.soltalix.mcds;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.qualcomm.QCAR.QCAR;
import com.qualcomm.qcar2.QCARActivity;
import com.qualcomm.qcar2.QCARRenderer;
import com.qualcomm.qcar2.QCARUtils;

import java.util.Vector;

import roboguice.util.Ln;

// This view takes the user to augmented reality view where checks
// if there is anything to augment.
// Camera overlay has a "save" button to take the user to the screen
// where they can unlock the sticker
public class GetMagicStickersActivity extends QCARActivity {

	private AbstractRenderer mRenderer;
	private ViewGroup mStickerOverlay;
	/**
	 * Mirrors the overlay's visibility, so repeated renderer messages toggle it only once per
	 * change.
	 */
	private boolean isItemTracked = false;

	/**
	 * The overlay tracks the renderer's status messages, so it is only valid after makeOverlay has
	 * run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_magic_stickers);
	}

	// Show menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common_menu, menu);
		return true;
	}

	// Menu handling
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
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	// Restore the window dimensions state of the screen
	@Override
	public void onConfigurationChanged(Configuration config) {
		Ln.i(".onConfigurationChanged()");

		super.onConfigurationChanged(config);

		// Store the dimensions:
		storeScreenDimensions();

		// The projection needs the camera calibration, so it is rebuilt only after QCAR has
		// initialised.
		if (QCAR.isInitialized()) {
			setProjectionMatrix();
		}
	}

	@Override
	protected int defaultOrientationMode() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	@Override
	public boolean loadTrackerData() {
		Ln.i(".loadTrackerData()");

		com.qualcomm.qcar2.QCAR.TrackerManager tManager = com.qualcomm.qcar2.QCAR.TrackerManager.getInstance();
		// If either the tracker manager or the image tracker is missing, loading fails with false
		// and no data set is created.
		if (tManager == null || tManager.isNull()) {
			Ln.e("loadTrackerData(): no tracker manager");
			return false;
		}

		com.qualcomm.qcar2.QCAR.ImageTracker iTracker = tManager.getImageTracker(com.qualcomm.qcar2.QCAR.Tracker.IMAGE_TRACKER);
		if (iTracker == null || iTracker.isNull()) {
			Ln.e(".loadTrackerData(): no tracker");
			return false;
		}

		// Create the data set
		dataSets = new Vector<com.qualcomm.qcar2.QCAR.DataSet>();
		com.qualcomm.qcar2.QCAR.DataSet dataSetMCD;
		boolean success;

		Ln.i(".loadTrackerData(): loading McDs DataSet for stickers ");

		dataSetMCD = iTracker.createDataSet();
		success = dataSetMCD.load("McDonalds_Stickers.xml", com.qualcomm.qcar2.QCAR.DataSet.STORAGE_APPRESOURCE);
		dataSets.add(dataSetMCD);
		if (!success) {
			return false;
		}
		iTracker.activateDataSet(dataSetMCD);
		Ln.i(".loadTrackerData(): loaded - " + success);

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Ln.i(".onPause()");
	}

	@Override
	public void setProjectionMatrix() {
		Ln.i(".setProjectionMatrix()");

		// The near and far clip planes are 2 and 10000. The 4x4 result is flattened to 16 floats.
		com.qualcomm.qcar2.QCAR.Matrix44F projectionMatrix = com.qualcomm.qcar2.QCAR.Tool.getProjectionGL(
				com.qualcomm.qcar2.QCAR.CameraDevice.getInstance().getCameraCalibration(), 2.0f, 10000.f);

		QCARRenderer.projectionMatrix = QCARUtils.QCARtoFloat(
				projectionMatrix.data(), 16);
		// The inverse is recomputed whenever the projection changes, so the two stay in step.
		QCARRenderer.inverseProjectionMatrix = QCARUtils
				.Matrix44FInverse(QCARRenderer.projectionMatrix);
	}

	@Override
	protected QCARRenderer makeRenderer() {

		// the handler receives messages from the renderer to decide if an image
		// was detected
		mRenderer = new StickersRenderer(this, new Handler() {
			@Override
			public void handleMessage(Message message) {

				// TRACKABLE and NO_TRACKABLE are the renderer's show and hide signals; any other
				// code is ignored. Both cases require mStickerOverlay to be set already.
				switch (message.what) {
				case TRACKABLE: // show overlay
					// message.obj must be a String or null, or this cast throws.
					Ln.d("Found something to track! %s", (String) message.obj);
					if (!isItemTracked) {
						mStickerOverlay.setVisibility(View.VISIBLE);
						mStickerOverlay.bringToFront();
						isItemTracked = true;
					}
					break;

				case NO_TRACKABLE: // hide overlay
					Ln.d("Tracked item no longer tracking");
					if (isItemTracked) {
						mStickerOverlay.setVisibility(View.INVISIBLE);
						isItemTracked = false;
					}
					break;
				}
			}
		}, this.getIntent().getIntExtra("next_sticker_texture", 0));

		// The texture id comes from the launching intent's next_sticker_texture extra, and is 0
		// when absent.
		return mRenderer;
	}

	// Creates overlay with "save" button
	@Override
	public void makeOverlay() {
		mStickerOverlay = (ViewGroup) View.inflate(this,
				R.layout.overlay_save_sticker, null);
		addContentView(mStickerOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mStickerOverlay.bringToFront();
		// The overlay starts hidden, and only a TRACKABLE message from the renderer reveals it.
		mStickerOverlay.setVisibility(View.INVISIBLE);
	}

	//"Save" button click handler. Takes the user to the page where they can unlock the sticker
	public void onButtonClick(View v) {
		// is_new_sticker defaults to false, so a launch without it always leads to the sorry
		// screen.
		if(this.getIntent().getBooleanExtra("is_new_sticker", false)){
			Ln.d("clicked save on a new sticker");
			Intent intent = new Intent(this, ShareMagicStickerActivity.class);
			startActivity(intent);
		}else{
			Ln.d("clicked save while having a current sticker");
			Intent intent = new Intent(this, SorryMagicStickerActivity.class);
			startActivity(intent);
		}
		
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
	protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
