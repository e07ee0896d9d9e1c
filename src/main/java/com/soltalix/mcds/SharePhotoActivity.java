/*
 * Displays the photo booth picture whose absolute path arrives in the photoboothSrc extra, which
 * PhotoBoothActivity sets after saving. It also hosts a SharingFragment that pulls the picture and
 * share texts through the ISharingFragmentSupport methods. The share texts come from the current
 * partner's photo booth fields.
 */
package com.soltalix.mcds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.PartnerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class SharePhotoActivity  extends CustomRoboFragActivity implements ISharingFragmentSupport {

    @Inject
    PartnerManager partnerManager;
    @InjectView(R.id.photoboothImage) ImageView photoboothImage;

    private Bitmap pbImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo);

        Ln.d("onCreate - got here");
        String photoboothSrc = getIntent().getStringExtra("photoboothSrc");
        // Without the extra, or when the file cannot be opened or read, pbImage stays null and the
        // view stays empty; errors are only printed.
        if(photoboothSrc != null){
            try{

               File file = new File(photoboothSrc);
               InputStream is = new FileInputStream(file);

                // decodeStream returns null for data it cannot decode, and that null is then set
                // on the view and returned by getImage.
                pbImage = BitmapFactory.decodeStream(is);
                is.close();
                photoboothImage.setImageBitmap(pbImage);
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.offer_sharing_container, new SharingFragment()).commit();
    }

    public Bitmap getImage(){
        // Returns the bitmap decoded in onCreate, or null when none was loaded.
        return pbImage;
    }

    public String getEmailSubject(){
        return "Soltalix go to McDonald's®?";
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public String getSharedFacebook() {
        return partnerManager.getCurrentPartner().getPhotobooth_sharing_facebook();
    }

    @Override
    public String getSharedTwitter() {
        return partnerManager.getCurrentPartner().getPhotobooth_sharing_twitter();
    }

    @Override
    public String getSharedEmail() {
        return partnerManager.getCurrentPartner().getPhotobooth_sharing_email();
    }

    public String getSharedSms() { return partnerManager.getCurrentPartner().getPhotobooth_sharing_sms(); }
}
