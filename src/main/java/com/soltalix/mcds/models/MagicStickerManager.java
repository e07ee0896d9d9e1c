/*
 * Tracks a daily sticker cycle and a short redeem timer, both persisted in the
 * "MagicStickersPrefs" shared preferences. The stored offset is the index of the last collected
 * sticker, or -1 for none, saved together with the date of collection. getStickerIndex offers the
 * next index once the shifted date differs from that saved date. A redeem deadline in epoch
 * seconds is kept separately, and reading it after it has passed clears the timer and resets the
 * sticker book.
 */
package com.soltalix.mcds.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Singleton;
import com.soltalix.mcds.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Singleton
public class MagicStickerManager {
	/**
	 * mStickers, mGamePieces and mTextures are parallel: entry i in each belongs to the same
	 * sticker, so they must keep the same length and order.
	 */
	String[] mStickers = { "friessticker", "chickensticker", "bagelsticker",
			"mccafesticker", "saladsticker", "biscuitsticker",
			"mcflurrysticker", "bigmacsticker" };
	String[] mGamePieces = { "friesimage", "chickenimage", "bagelimage",
			"mccafeimage", "saladimage", "biscuitimage",
			"mcflurryimage", "bigmacimage" };

	int[] mTextures = { R.raw.friestexture, R.raw.chickentexture,
			R.raw.bageltexture, R.raw.mccafetexture, R.raw.saladtexture,
			R.raw.biscuittexture, R.raw.mcflurrytexture, R.raw.bigmactexture };

	String mStickerTimeFormat = "yyyy-MM-dd";
	String mStickerSavedKey = "stickerSavedAt";
	String mCurrentStickerKey = "currentStickerOffset";
	String mRedeemTimeout = "redeemTimeoutLong";

	/**
	 * Milliseconds added to the device clock before the day is formatted; setTimeOffset sets it,
	 * and zero means the device clock is used.
	 */
	long mTimeOffset = 0;
	/**
	 * Length of the redeem window in seconds, that is five minutes.
	 */
	public final long REDEEM_TIME = 300;

	public MagicStickerManager() {
	}

	public String getSticker(Context ctx) {
		int currentStickerOffset = getStickerIndex(ctx);
		return mStickers[currentStickerOffset];
	}

	public String getGamePiece(Context ctx) {
		int currentStickerOffset = getStickerIndex(ctx);
		return mGamePieces[currentStickerOffset];
	}

	public int getStickerTexture(Context ctx){
		int currentStickerOffset = getStickerIndex(ctx);
		return mTextures[currentStickerOffset];
	}
	
	public int getStickerTexture(int stickerOffset){
		return mTextures[stickerOffset];
	}
	
	/**
	 * On a new day, or when no date is saved, the stored offset advances by one and wraps: stored
	 * 7 with eight stickers gives 0, and stored -1 gives 0. On the same day the stored offset is
	 * returned unchanged. Only collectSticker persists the advance.
	 */
	public int getStickerIndex(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);
		String stickerSavedAt = prefs.getString(mStickerSavedKey, "");
		String currentTime = getCurrentTime();
		int currentStickerOffset = prefs.getInt(mCurrentStickerKey, -1);

		// On a new day the next sticker in the cycle becomes available
		if (!currentTime.contentEquals(stickerSavedAt)
				|| mStickers.length == 0) {
			currentStickerOffset = (currentStickerOffset + 1) % mStickers.length;
		}

		return currentStickerOffset;
	}

	public void setTimeOffset(long indexSeconds) {
		Date today = new Date();
		// Makes getCurrentTime treat indexSeconds (epoch seconds) as the current moment, moving
		// forward with the device clock. A reference time 60 seconds ahead of the device gives an
		// offset of 60000.
		mTimeOffset = (indexSeconds * 1000) - today.getTime();
	}

	protected String getCurrentTime() {
		// A day-level string in the US locale, so the comparison in getStickerIndex changes only
		// when the date changes.
		SimpleDateFormat formatter = new SimpleDateFormat(mStickerTimeFormat, Locale.US);
		Date today = new Date();
		Date shiftedDate = new Date(today.getTime() + mTimeOffset);
		return formatter.format(shiftedDate);
	}

	public int availableStickerCount() {
		return mStickers.length;
	}

	public int getCollectedStickers(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);
		int currentStickerOffset = prefs.getInt(mCurrentStickerKey, -1);
		// Stored offset 2 means three collected stickers; -1 maps to 0.
		if (currentStickerOffset > -1)
			currentStickerOffset = currentStickerOffset + 1;
		else
			currentStickerOffset = 0;
		return currentStickerOffset;
	}

	public void collectSticker(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(mCurrentStickerKey,
				(prefs.getInt(mCurrentStickerKey, -1) + 1) % mStickers.length);
		ed.putString(mStickerSavedKey, getCurrentTime());
		ed.commit();
	}

	public boolean isNewSticker(Context ctx, int stickerOffset) {
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);
		// True when stickerOffset is not the index of the last collected sticker.
		return stickerOffset != prefs.getInt(mCurrentStickerKey, -1);
	}

	public boolean hasAllStickers(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);
		// True once the last index in the cycle has been collected.
		return prefs.getInt(mCurrentStickerKey, -1) == mStickers.length - 1;
	}

	public void resetStickerBook(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(mCurrentStickerKey, -1);
		ed.putString(mStickerSavedKey, "");
		ed.commit();
	}

	public long redeemTimerSecondsRemaining(Context ctx) {
		long remainingTime = 0;
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);

		long redeemTimeout = prefs.getLong(mRedeemTimeout, -1);
		// -1 means no timer is set. An expired deadline clears the timer and resets the sticker
		// book, so this read has side effects and returns 0.
		if (redeemTimeout > -1) {
			long now = secondsFromEpoch();
			if (redeemTimeout > now)
				remainingTime = redeemTimeout - now;
			else {
				clearRedeemTimer(ctx);
				resetStickerBook(ctx);
			}
		}
		return remainingTime;
	}

	public boolean isRedeemTimerActive(Context ctx) {
		return redeemTimerSecondsRemaining(ctx) > 0;
	}

	public boolean startRedeemTimer(Context ctx) {
		boolean timerStarted = false;
		// A new deadline is written only when no timer is running; this check may first clear an
		// expired timer.
		if (!isRedeemTimerActive(ctx)) {
			long redeemTimeout = secondsFromEpoch() + REDEEM_TIME;
			SharedPreferences prefs = ctx.getSharedPreferences(
					"MagicStickersPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putLong(mRedeemTimeout, redeemTimeout);
			ed.commit();
			timerStarted = true;
		}
		return timerStarted;
	}

	public void clearRedeemTimer(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("MagicStickersPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong(mRedeemTimeout, -1);
		ed.commit();
	}

	public long secondsFromEpoch() {
		// Integer division drops the milliseconds, giving whole seconds.
		return new Date().getTime() / 1000;
	}
}
