/*
 * Shows four share buttons and takes the content to share from the host activity, which must
 * implement ISharingFragmentSupport. A Facebook or Twitter tap stores the host's image in
 * BitmapCache under SHARED_IMAGE_KEY, then starts an in-app activity that receives that key as an
 * extra. An email or SMS tap hands the text to system apps through implicit intents. The cached
 * image is removed each time the view is created, so each later share stores a fresh one.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltalix.util.BitmapCache;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class SharingFragment extends RoboFragment {

	public static final String SHARED_IMAGE_KEY = "sharing_fragment_image_key";
	
	@InjectView(R.id.buttonFacebook) 
	RelativeLayout btnFacebook;
	
	@InjectView(R.id.buttonEmail) 
	RelativeLayout btnEmail;

	@InjectView(R.id.buttonTwitter) 
	RelativeLayout btnTwitter;
	
	@InjectView(R.id.buttonSms) 
	RelativeLayout btnSms;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View v = inflater.inflate(R.layout.fragment_sharing, container, false);
		return v;
	}
	
	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		// Throws ClassCastException here if the host activity does not implement the interface;
		// the cast is done once and all four listeners share the reference.
		final ISharingFragmentSupport sfs = (ISharingFragmentSupport) getActivity();
		BitmapCache.removeFileFromCache(SHARED_IMAGE_KEY);
		
		btnFacebook.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				final String sharedFacebook = sfs.getSharedFacebook();
				final String emSubject = sfs.getEmailSubject();
				final Bitmap bimg = sfs.getImage();
				BitmapCache.addToCache(SHARED_IMAGE_KEY, bimg);
				Ln.d("facebook clicked: %s", sharedFacebook);
				
				final Intent fb = new Intent(SharingFragment.this.getActivity().getApplicationContext(),FacebookActivity.class);
				fb.putExtra(Intent.EXTRA_TEXT, sharedFacebook);
				// The extra's value is the cache key itself, so the started activity can read the
				// key from the intent and fetch the bitmap stored just above.
				fb.putExtra(SHARED_IMAGE_KEY,SHARED_IMAGE_KEY);
				fb.putExtra(Intent.EXTRA_SUBJECT, emSubject);
				startActivity(fb);
			}
		});
		
		btnTwitter.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				final String sharedTwitter = sfs.getSharedTwitter();
				final Bitmap bimg = sfs.getImage();
				BitmapCache.addToCache(SHARED_IMAGE_KEY, bimg);
				Ln.d("twitter clicked: %s", sharedTwitter);
				
				final Intent tw = new Intent(SharingFragment.this.getActivity().getApplicationContext(),TwitterActivity.class);
				tw.putExtra(Intent.EXTRA_TEXT, sharedTwitter);
				tw.putExtra(SHARED_IMAGE_KEY,SHARED_IMAGE_KEY);

				startActivity(tw);
			}
		});
		
		btnEmail.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				final String sharedEmail = sfs.getSharedEmail();
				final String emSubject = sfs.getEmailSubject();
				Ln.d("email clicked: %s", sharedEmail);
				final Uri emuri = Uri.parse("mailto:someone@mail.example");
				final Intent em = new Intent(Intent.ACTION_SEND, emuri);
				em.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				em.putExtra(Intent.EXTRA_SUBJECT, emSubject);
				em.putExtra(Intent.EXTRA_TEXT, sharedEmail);
				em.setType("message/rfc822");
				// The chooser lets the user pick a mail app on every send instead of using a
				// remembered default.
				startActivity(Intent.createChooser(em, "Send email using"));
				
			}
		});
		
		btnSms.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				final String sharedSms = sfs.getSharedSms();
				Ln.d("mms clicked: %s", sharedSms);
				final Uri msuri = Uri.parse("smsto:");
				final Intent ms = new Intent(Intent.ACTION_SENDTO, msuri);
				// The empty smsto: URI leaves the recipient blank; only the message text is filled
				// in.
				ms.putExtra("sms_body", sharedSms); 
				startActivity(ms);
			}
		});
		
		Ln.d("done attaching listeners");
	}
}
