/*
 * Loads the partner map and tracks whether this device's thank-you offer has been redeemed,
 * reporting progress through the public status field. Construction starts an asynchronous download
 * of partner JSON. If the download fails or cannot be parsed, a copy bundled as a classpath
 * resource is parsed instead, and FAILED is recorded only when both fail. setDeviceId stores the
 * id used in the redemption URLs and starts the redemption check, and updateStatus merges the two
 * results into LOADED whichever arrives first.
 */
package com.soltalix.mcds.models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.Ln;

@Singleton
public class PartnerManager {
	protected final String TAG = "PartnerManager";
	protected Map<String, Partner> partners;
	protected String currentPartnerId;

	/**
	 * False until a redemption check or redeem request reports; any request failure or missing key
	 * sets it to true.
	 */
	protected boolean m_thankyouOfferRedeemed;
	protected String deviceID = "";

	/**
	 * Read directly by other code; it starts at INITIALIZING and changes only through
	 * updateStatus.
	 */
	public int status = INITIALIZING;

	public static final int INITIALIZING = 0;
	public static final int LOADED_PARTNER_JSON = 1;
	public static final int LOADED_REDEEM_OFFER = 2;
	public static final int FAILED = 3;
	public static final int LOADED = 4;

	/**
	 * LOADED is reached only when partner JSON and redemption check both report, in either order.
	 * FAILED stays once set. Any other status replaces the current one. Calling setDeviceId again
	 * after LOADED drops the status back to LOADED_REDEEM_OFFER.
	 */
	protected void updateStatus(int newStatus) {
		if ( (status == LOADED_PARTNER_JSON && newStatus == LOADED_REDEEM_OFFER)
				|| (status == LOADED_REDEEM_OFFER && newStatus == LOADED_PARTNER_JSON)) {
			status = LOADED;
		}
		else if (status != FAILED) {
			status = newStatus;
		}
	}

	public PartnerManager() {
		AsyncHttpClient http = new AsyncHttpClient();
		Log.i(TAG, "Making request for partner data.");
		http.get("https://cdn.example/partners.json?nocache=1", new AsyncHttpResponseHandler() {
			@Override
		    public void onStart() {
				Log.i(TAG, "Starting request for partner data");
			}
			
			@Override
		    public void onSuccess(String partnerData) {
				if (!parsePartnerData(partnerData)) {
					if (!loadBundledPartnerData()) {
						updateStatus(FAILED);
					}
				}
			}

			@Override
	        public void onFailure(Throwable error, String content) {
				Log.i(TAG, "Failed to download partner data: " + content);
				if (!loadBundledPartnerData()) {
					updateStatus(FAILED);
				}
			}
		});
	}

	public Partner getCurrentPartner() {
		// partners stays null until a parse assigns it, so calling this before the partner data
		// has loaded throws NullPointerException; check status first.
		return this.partners.get(currentPartnerId);
	}
	
	// loads the partner data bundled with the app
	private boolean loadBundledPartnerData() {
		boolean resp = false;
	    try {
	        // A missing resource yields a null stream, and the exception that follows is caught
	        // below, so the method returns false.
	        InputStream stream = this.getClass().getClassLoader().getResourceAsStream("res/raw/soltalix_partners.json");
	        Writer writer = new StringWriter();
	        
	        char[] buffer = new char[1024];
	        try {
	            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            // Closes the stream even when reading throws.
	            stream.close();
	        }

	        String jsonFile = writer.toString();
	        Ln.i("Bundled partner data loaded: %s", jsonFile);
	        resp = parsePartnerData(jsonFile);
	    } catch (Exception e) {
	        Ln.e(".loadBundledPartnerData(): ERROR-reading partner json: %s", e.getLocalizedMessage());
	        e.printStackTrace();
	    } 
        return resp;
	}
	
	protected boolean parsePartnerData(String partnerData) {
		boolean resp = false;
		// Malformed JSON, an empty body, a null literal or an empty object makes this return false.
		try {
			Gson gson = new Gson();
			Type partnersMapType = new TypeToken<Map<String, Partner>>() {
			}.getType();
			partners = gson.fromJson(partnerData, partnersMapType);
			// The current partner is the first key in the map's iteration order; an empty or null
			// map throws here, and the catch turns that into a false result.
			currentPartnerId = partners.keySet().toArray()[0].toString();
			updateStatus(LOADED_PARTNER_JSON);
			resp = true;
		} catch (RuntimeException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return resp;

	}

	protected void checkThankyouOfferRedeemed() {
		AsyncHttpClient http = new AsyncHttpClient();
		// The request URL is built from deviceID, so setDeviceId must run first; with the default
		// empty id the token is empty.
		http.get("https://notify.example/api/notify/v2/devices/redeemed.json?api_key=YOUR_API_KEY&token=" + deviceID, new JsonHttpResponseHandler() {
			@Override
		    public void onStart() {
				Log.i(TAG, "Starting request for offer redemption check");
			}
			
			@Override
		    public void onSuccess(JSONObject offerData) {
				Log.i(TAG, "Got offer data: " + offerData.toString());
				try {
					// A missing key, or a value that is not a boolean, lands in the catch, which
					// treats the offer as redeemed.
					m_thankyouOfferRedeemed = offerData.getBoolean("redeemed");
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					// bail by assuming offer is redeemed
					m_thankyouOfferRedeemed = true;
				}
				// Reported after either outcome, so each check delivers its result to the status
				// machine exactly once.
				updateStatus(LOADED_REDEEM_OFFER);
			}

			@Override
	        public void onFailure(Throwable error, String content) {
				Log.i(TAG, "Failed to download offer data: " + content);
				// assume offer is redeemed if request fails
				m_thankyouOfferRedeemed = true;
				updateStatus(LOADED_REDEEM_OFFER);
			}
		});
	}

	public boolean thankYouOfferRedeemed() {
		return m_thankyouOfferRedeemed;
	}

	public void redeemThankYouOffer() {
		AsyncHttpClient http = new AsyncHttpClient();
		http.get("https://notify.example/api/notify/v2/devices/redeem.json?api_key=YOUR_API_KEY&token=" + deviceID, new JsonHttpResponseHandler() {
			@Override
		    public void onStart() {
				Log.i(TAG, "Starting request for redeem offer");
			}
			
			@Override
		    public void onSuccess(JSONObject offerData) {
				Log.i(TAG, "Got redeem data: " + offerData.toString());
				try {
					// update flag based on request result
					m_thankyouOfferRedeemed = offerData.getBoolean("redeemed");
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					// bail by assuming offer is redeemed
					m_thankyouOfferRedeemed = true;
				}
				// Reports LOADED directly; through updateStatus this replaces any status except
				// FAILED.
				updateStatus(LOADED);
			}

			@Override
	        public void onFailure(Throwable error, String content) {
				Log.i(TAG, "Failed to download redeem offer data: " + content);
				// bail by assuming offer is redeemed
				m_thankyouOfferRedeemed = true;
				updateStatus(LOADED);
			}
		});
	}

	
	public void setDeviceId(String deviceId) {
		// The id must be stored before the check starts, because the check builds its request URL
		// from it.
		this.deviceID = deviceId;
		checkThankyouOfferRedeemed();
	}

	public boolean hasDeviceId() {
		// deviceID starts as the empty string, so this returns false until setDeviceId supplies a
		// non-empty id.
		return !this.deviceID.equals("");
	}
}
