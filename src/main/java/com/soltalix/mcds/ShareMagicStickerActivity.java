/*
 * Shows the sticker the user just collected and lets them share it through a SharingFragment,
 * which reaches this activity through the ISharingFragmentSupport methods. The sticker index from
 * MagicStickerManager is mapped to a drawable and kept in imageToShare, so getImage decodes the
 * same picture that is shown. The share texts for each channel come from the current partner's
 * sticker fields.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.PartnerManager;

import roboguice.inject.InjectView;

public class ShareMagicStickerActivity  extends CustomRoboFragActivity implements ISharingFragmentSupport {
    @Inject
    MagicStickerManager magicStickerManager;

    @Inject
    PartnerManager partnerManager;

    @InjectView(R.id.shareSticker) ImageView shareSticker;
    @InjectView(R.id.btnShareGetMore) RelativeLayout btnGetMore;

    private int imageToShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_magic_sticker);

        // The index is read before collectSticker() runs, so the image shown does not depend on
        // what collecting changes. A recreated screen shows the sticker it already collected.
        int stickerIndex = magicStickerManager.getStickerIndex(this);
        if (savedInstanceState == null) {
            magicStickerManager.collectSticker(this);
        }

        // Indexes 0 to 7 each pick one drawable; any other value sets no image and leaves
        // imageToShare at 0.
        switch (stickerIndex){
            case 0:
                setImage(R.drawable.friesimage);
                break;
            case 1:
                setImage(R.drawable.chickenimage);
                break;
            case 2:
                setImage(R.drawable.bagelimage);
                break;
            case 3:
                setImage(R.drawable.mccafeimage);
                break;
            case 4:
                setImage(R.drawable.saladimage);
                break;
            case 5:
                setImage(R.drawable.biscuitimage);
                break;
            case 6:
                setImage(R.drawable.mcflurryimage);
                break;
            case 7:
                setImage(R.drawable.bigmacimage);
                break;
        }

        // Get More returns to MagicStickersActivity and clears the activities above it if one
        // exists in the task.
        btnGetMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareMagicStickerActivity.this, MagicStickersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finish this activity to avoid going back here
                finish();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is added only on first creation, because the fragment manager puts it back
        // itself when the activity is recreated.
        if (savedInstanceState == null) {
            ft.add(R.id.offer_sharing_container, new SharingFragment()).commit();
        }
    }

    /**
     * Keeps the shown resource id so the shared bitmap matches the displayed sticker.
     */
    void setImage(int id){
        shareSticker.setImageResource(id);
        imageToShare = id;
    }

    public Bitmap getImage(){
        Resources res = getResources();

        // Each call decodes the drawable again into a new full-size bitmap.
        return BitmapFactory.decodeResource(res, imageToShare);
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
        return partnerManager.getCurrentPartner().getSticker_sharing_facebook();
    }

    @Override
    public String getSharedTwitter() {
        return partnerManager.getCurrentPartner().getSticker_sharing_twitter();
    }

    @Override
    public String getSharedEmail() {
        return partnerManager.getCurrentPartner().getSticker_sharing_email();
    }

    public String getSharedSms() { return partnerManager.getCurrentPartner().getSticker_sharing_sms(); }
}
