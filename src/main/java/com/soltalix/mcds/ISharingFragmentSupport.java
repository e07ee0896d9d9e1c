/*
 * Lets a sharing component get per-channel share text, an image and an email subject from its
 * host.
 */
package com.soltalix.mcds;

import android.graphics.Bitmap;

public interface ISharingFragmentSupport {

	public String getSharedEmail();
	public String getSharedFacebook();
	public String getSharedTwitter();
	public String getSharedSms();
	public Bitmap getImage();
	public String getEmailSubject();
	
}
