package com.soltalix.mcds.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class ThankYouOfferManager {

	/**
	 * Pref key holding the redeem deadline in seconds since epoch; -1 means no timer.
	 */
	String mRedeemTimeout = "redeemTimeoutLong";
	String mRedeemPrefs = "ThankYouOfferPrefs";
	
	final public long REDEEM_TIME = 5L * 60L; // redeem timer timeout in seconds (5 minutes)
	
	public ThankYouOfferManager() {
		
	}
	
	/**
	 * As a side effect, an expired deadline is reset to -1. Example: a deadline of 1000300 with
	 * now at 1000000 gives 300.
	 */
	public long redeemTimerSecondsRemaining(Context ctx) {
		long secondsRemaining = 0;
		
		// retrieve the timeout stored in shared preferences
		// if it is later than now, return redeem seconds remaining
		// otherwise return 0				

		SharedPreferences prefs = ctx.getSharedPreferences(mRedeemPrefs, Context.MODE_PRIVATE);
		long redeemTimeout = prefs.getLong(mRedeemTimeout, -1);
		if(redeemTimeout > -1) {
			// timer was started in the past 
			// check timeout to see if redeem timer has expired
			long now = secondsFromEpoch();
			if(redeemTimeout > now) {
				// redeem timer is still active
				secondsRemaining = redeemTimeout - now;
			} else {
				// redeem timer has expired
				// clear timer
				clearRedeemTimer(ctx);
			}
		}
		
		return secondsRemaining;
	}
	
	public boolean isRedeemTimerActive(Context ctx) {
		boolean timerActive = false;
		
		// redeem timer is active if time remaining > 0
		long secondsRemaining = redeemTimerSecondsRemaining(ctx);
		if(secondsRemaining > 0) {
			timerActive = true;
		}
		
		return timerActive;
	}
	
	/**
	 * Returns false and keeps the old deadline while a timer is running; an expired one is
	 * replaced.
	 */
	public boolean startRedeemTimer(Context ctx) {
		boolean timerStarted = false;
		
		// check if timer already started
		// if not, then start it
		// 
		// starting timer sets a redeem timer in shared preferences based on current time plus REDEEM_TIME
		if(!isRedeemTimerActive(ctx)) {
			long redeemTimeout = secondsFromEpoch() + REDEEM_TIME;
			SharedPreferences prefs = ctx.getSharedPreferences(mRedeemPrefs, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putLong(mRedeemTimeout, redeemTimeout);
			// commit writes synchronously, and its result is ignored.
			ed.commit();
			
			timerStarted = true;
		}
		
		return timerStarted;
	}
	
	public void clearRedeemTimer(Context ctx) {
		// clear the timer stored in shared preferences
		SharedPreferences prefs = ctx.getSharedPreferences(mRedeemPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		// Writes -1 rather than removing the key, and both read back as -1.
		ed.putLong(mRedeemTimeout, -1);
		ed.commit();		
	}
	
	// returns the current time in seconds since epoch (1 January 1970)
	public long secondsFromEpoch() {
		Date d = new Date();
		// Truncates milliseconds. Moving the device clock changes the remaining time.
		return d.getTime() / 1000;
	}
}
