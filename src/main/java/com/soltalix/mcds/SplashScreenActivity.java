package com.soltalix.mcds;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.inject.Inject;
import com.soltalix.mcds.models.PartnerManager;
import com.soltalix.util.BitmapCache;

import roboguice.activity.RoboActivity;

/**
 * Splash screen that waits for the partner data to be ready before opening the main screen.
 */

public class SplashScreenActivity extends RoboActivity {

	@Inject
	PartnerManager partnerManager;
	
	private String TAG = "SplashScreenActivity";

	private final Handler handler = new Handler();

  @Override
  public void onCreate(final Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_splash);
          // LOADED counts as ready. The stored device id is kept only when it exists and the
          // data is already ready.
          if (this.partnerManager.hasDeviceId() && this.partnerManager.status == PartnerManager.LOADED) {
            Intent intent = new Intent(this, MainActivity.class);
                  startActivity(intent);
                  finish();
        } else {
        	// On every not-ready start, the device id is rebuilt and stored, even if one was
        	// already set.
        	this.partnerManager.setDeviceId(buildGUID());
            // The application context outlives this activity, which finishes once the data is
            // ready.
            BitmapCache.setContext(this.getApplicationContext());
                  handler.postDelayed(new Runnable() {
                          public void run() {
                          	if (SplashScreenActivity.this.partnerManager.status == PartnerManager.LOADED) {
                                      Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                                      startActivity(intent);
                                      SplashScreenActivity.this.finish();
                              } else {
                                      // Polls again every 200 ms until status reaches LOADED or
                                      // the screen is destroyed.
                                      handler.postDelayed(this, 200);
                                  }
                          }
                  }, 200);
          }
  }

  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  handler.removeCallbacksAndMessages(null);
  }

  /**
   * Builds a UUID-shaped id from a fixed prefix and 16 characters. The characters come from
   * ANDROID_ID, then the IMEI, then the wifi MAC, then a constant.
   */
  private String buildGUID() {
      String a_id = Settings.Secure.getString(getContentResolver(),
              Settings.Secure.ANDROID_ID);

      if (a_id == null) { // fall back to the known bogus ID when ANDROID_ID is missing
          a_id = "9774D56D682E549C";
      } else {
          a_id = a_id.toUpperCase();
      }
      Log.i(TAG, ".buildGUID(): ANDROID_ID=" + a_id);

      // use ANDROID_ID if not a bogus value
      if (a_id.equals("9774D56D682E549C") ||
          a_id.equals("DEAD00BEEF")) {
          Log.i(TAG, ".buildGUID(): device uses emulator/bogus ID " + a_id);

          final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

          // try using the IMEI from the phone manager
          a_id = telephonyManager.getDeviceId();
          if (a_id == null || a_id.equals("000000000000000")) {

              Log.i(TAG, ".buildGUID(): device has no or invalid IMEI, checking wifi");

              final WifiManager wm = (WifiManager) this.getSystemService(WIFI_SERVICE);
              if (wm != null) {
                  a_id = wm.getConnectionInfo().getMacAddress();
                  if (a_id != null) {

                      a_id = a_id.replaceAll(":", "").toUpperCase();

                      // A MAC has 12 hex digits once the colons are removed. "001122334455"
                      // becomes "AAAA001122334455".
                      while (a_id.length() < 16) {
                          a_id = "A" + a_id;
                      }
                  } else {
                      Log.i(TAG, ".buildGUID(): device has no wifi MAC");
                      a_id = "0000000000000001";
                  }
              } else {
                  Log.i(TAG, ".buildGUID(): device has no wifi");
                  a_id = "0000000000000002";
              }
          } else {
              Log.i(TAG, ".buildGUID(): has IMEI '" + a_id + "'");

              // pad IMEI id with F's at the front to make 16 characters
              while (a_id.length() < 16) {
                  // A 15-digit IMEI gets one leading "F" and becomes 16 characters.
                  a_id = "F" + a_id;
              }

          }
      }
      // pad the device id
      while (a_id.length() < 16) {
          a_id = "0" + a_id;
      }

      // if the length is still long, we segment it, this gives us 16 digits
      int diff = a_id.length() - 16;
      if (diff > 0) {
          a_id = a_id.substring(diff);
      }

      // Pad the AID so it matches the UUID format
      final String deviceID = "368657D6-2697-4627-" + a_id.substring(0, 4) + "-" + a_id.substring(4);
      Log.i(TAG, ".buildGUID(): " + deviceID);
      return deviceID;
  }
}
