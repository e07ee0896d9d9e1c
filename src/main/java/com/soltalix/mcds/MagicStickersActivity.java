/*
 * Shows the sticker book, choosing the picture from how many stickers have been collected, and
 * sends the user either to capture more stickers or to redeem them. onCreate asks a remote time
 * service for the current time and passes it to the sticker manager, or the device time on any
 * failure. It then adds an info-button overlay that opens the instructions dialog. onStart shows
 * the instructions until a preferences flag records that they were shown, wires both buttons, and
 * picks which one is visible from the manager's collection and redeem-timer state. The sticker
 * image is drawn in onWindowFocusChanged, once the image view has a size.
 */
package com.soltalix.mcds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.PartnerManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

// This is a basic wrapper view with the sticker book and some safe labels
// Stickers become visible in the sticker book depending on the number of stickers user has collected.
// Stickers are identified through augmented reality view
public class MagicStickersActivity extends CustomRoboFragActivity {

	@Inject MagicStickerManager magicStickerManager;
	@Inject PartnerManager partnerManager;

	@InjectView(R.id.btnGetMore) RelativeLayout btnGetMore;
	@InjectView(R.id.btnRedeem) RelativeLayout btnRedeem;
	@InjectView(R.id.ivStickerView) ImageView ivStickerView;
	
	/**
	 * Full-screen overlay that holds the info button and is kept above the content view.
	 */
	private ViewGroup mInfoIconOverlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_stickers);
		//check the server time if it is already time to redeem the stickers
		checkTime();

		// Added after setContentView so it sits over the layout; bringToFront below keeps it on
		// top.
		mInfoIconOverlay = (ViewGroup)View.inflate(this, R.layout.overlay_info_button, null);
        addContentView(mInfoIconOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        mInfoIconOverlay.findViewById(R.id.buttonInfoIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInstructions();
			}
		});
		mInfoIconOverlay.bringToFront();
	}
	
	/**
	 * Builds a new WebView and dialog on each call, and loads the bundled instructions page from
	 * app assets.
	 */
	protected void showInstructions() {
		WebView terms = new WebView(this);
        terms.loadUrl("file:///android_asset/MagicStickersInstructions.html");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(terms);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Show instructions the first time the sticker book is seen
		SharedPreferences prefs = getSharedPreferences("MagicStickerPrefs", Context.MODE_PRIVATE);
		
		// The flag defaults to false, so a fresh preferences file shows the instructions. It is
		// saved as true right after showing them, so later starts skip them.
		boolean instructionsShown = prefs.getBoolean("instructionsShown", false);
		if(!instructionsShown) {
			showInstructions();
			
			// Save new value to prefs
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("instructionsShown", true);
			ed.commit();
		}

		// Set label and click hander depending on which stickers the user has collected so far	
		btnGetMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The offset, texture and new-sticker flag are computed at click time, so they
				// reflect stickers collected since this screen was built. The capture screen uses
				// is_new_sticker to decide where its save button leads.
				int stickerOffset = magicStickerManager.getStickerIndex(view.getContext());
				Intent intent = new Intent(view.getContext(), GetMagicStickersActivity.class);
				intent.putExtra("next_sticker_texture", magicStickerManager.getStickerTexture(stickerOffset));
				intent.putExtra("is_new_sticker", magicStickerManager.isNewSticker(view.getContext(), stickerOffset));
				startActivity(intent);

			}
		});

		btnRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), RedeemMagicStickersActivity.class);
				startActivity(intent);
			}
		});

		// There are three outcomes. All stickers plus an active redeem timer jump straight to the
		// redeem screen. All stickers without a timer show only the redeem button. Otherwise only
		// the get-more button shows.
		if (magicStickerManager.hasAllStickers(this)) {
			if (magicStickerManager.isRedeemTimerActive(this)) {
				Intent intent = new Intent(this, RedeemMagicStickersActivity.class);
				startActivity(intent);
			} else {
				btnGetMore.setVisibility(View.GONE);
				btnRedeem.setVisibility(View.VISIBLE);
			}
		} else {
			btnGetMore.setVisibility(View.VISIBLE);
			btnRedeem.setVisibility(View.GONE);
		}

	    EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Any count outside 1 to 8, including zero, shows the empty sticker book image.
		int collectedStickers = magicStickerManager.getCollectedStickers(this);
		switch (collectedStickers) {
		case 1:
			setSticker(R.drawable.android_friessticker);
			break;
		case 2:
			setSticker(R.drawable.android_chickensticker);
			break;
		case 3:
			setSticker(R.drawable.android_bagelsticker);
			break;
		case 4:
			setSticker(R.drawable.android_mccafesticker);
			break;
		case 5:
			setSticker(R.drawable.android_saladsticker);
			break;
		case 6:
			setSticker(R.drawable.android_biscuitsticker);
			break;
		case 7:
			setSticker(R.drawable.android_mcflurrysticker);
			break;
		case 8:
			setSticker(R.drawable.android_bigmacsticker);
			break;
		default:
			setSticker(R.drawable.stickerbook);
			break;
		}
	}

	/**
	 * Scales the bitmap to the view's width while keeping its aspect ratio, then crops the bottom
	 * if the result is taller than the view. For example, a 400x600 bitmap in a 200x250 view
	 * scales to 200x300 and is cropped to 200x250. It is called from onWindowFocusChanged because
	 * a view's width and height are known only after layout.
	 */
	protected void setSticker(int drawableId) {
		Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(drawableId)).getBitmap();
		Point size = new Point();
		size.x = ivStickerView.getWidth();
		size.y = ivStickerView.getHeight();
		// Integer arithmetic truncates, for example 600*200/400 = 300.
		int scaledHeight = (bmp.getHeight()*size.x)/bmp.getWidth();
		
		bmp = Bitmap.createScaledBitmap(bmp, size.x, scaledHeight, true);
		if(size.y < bmp.getHeight())
		{
			// Keeps the top-left region that is size.x wide and size.y high.
			bmp = Bitmap.createBitmap(bmp, 0, 0, size.x, size.y);
		}
		ivStickerView.setImageBitmap(bmp);
	}
	
	/**
	 * A time in seconds since the epoch reaches the manager on every path. It comes from the
	 * response's seconds field, or from the device clock when that field is missing or the request
	 * fails.
	 */
	public void checkTime(){
		AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://time-service.example/api/time/v1/time.json?api_key=YOUR_API_KEY", new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.i("MagicStickersActivity::GetMoreHandler", "Starting request for offer redemption check");
            }

            @Override
            public void onSuccess(JSONObject timeData) {
                Log.i("MagicStickersActivity::GetMoreHandler", "Got time data: " + timeData.toString());
                try {
					long serverTime = timeData.getLong("seconds");
					magicStickerManager.setTimeOffset(serverTime);
				} catch (JSONException e) {
					Log.e("MagicStickersActivity::GetMoreHandler", e.toString());
					//Get device's time
					Date today = new Date();
					// Milliseconds are divided by 1000 to match the seconds unit of the server
					// value.
					magicStickerManager.setTimeOffset(today.getTime()/1000l);
				}
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.i("MagicStickersActivity::GetMoreHandler", "Failed to download offer data: " + content);
                Date today = new Date();
				magicStickerManager.setTimeOffset(today.getTime()/1000l);
            }
        });
	}
}
