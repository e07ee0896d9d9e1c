/*
 * Shows the image for the sticker index that MagicStickerManager reports and offers a button back
 * to MagicStickersActivity. Analytics tracking starts and stops with the activity's visible
 * lifetime.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.PartnerManager;

import roboguice.inject.InjectView;

public class SorryMagicStickerActivity extends CustomRoboFragActivity {

	@InjectView(R.id.btnShareGetMore)
    RelativeLayout btnGetMore;
	
	@InjectView(R.id.shareSticker)
	ImageView stickerView;
	
    @Inject
    MagicStickerManager magicStickerManager;
	
	@Inject
	PartnerManager partnerManager;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorry_magic_sticker);
        
        final int stickerIndex = magicStickerManager.getStickerIndex(this);
        
        // Indexes 0 through 7 each select one drawable; any other value matches no case, so the
        // ImageView keeps whatever image the layout gives it.
        switch(stickerIndex){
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
       
        btnGetMore.setOnClickListener(new View.OnClickListener(){
        	public void onClick(final View v){
        		final Intent intent = new Intent(SorryMagicStickerActivity.this, MagicStickersActivity.class);
				// CLEAR_TOP reuses an existing MagicStickersActivity in the task and closes the
				// activities above it, and finish() closes this screen in either case, so Back
				// does not return here.
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				SorryMagicStickerActivity.this.finish();
        	}
        });
        
	}

	void setImage(int id){
    	stickerView.setImageResource(id);	
    }

	@Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so that each visible period is reported once.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

}
