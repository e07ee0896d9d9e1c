package com.soltalix.mcds;

/**
 * Shares like FacebookActivity, through the Twitter app.
 */
public class TwitterActivity extends FacebookActivity {

	@Override
	protected String networkPackage() {
		return "com.twitter.android";
	}
}
