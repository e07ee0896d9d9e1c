/*
 * Builds a screen that lists the current partner's attractions as inflated buttons, each of which
 * opens a detail screen. onCreate gets the attraction collection from the injected partner manager
 * and adds one button per entry to the container view. Each button's click handler looks up the
 * attraction's position in the partner's list again and passes that position as an extra to the
 * detail activity. Analytics tracking starts and stops with the activity's visible lifetime.
 */
package com.soltalix.mcds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.soltalix.mcds.models.Attraction;
import com.soltalix.mcds.models.PartnerManager;

import java.util.Collection;

import javax.inject.Inject;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class LocalAttractionsActivity extends CustomRoboFragActivity {

	@Inject PartnerManager partnerManager;
	@InjectView(R.id.attractionsView) LinearLayout attractionsView;
	
	protected LayoutInflater inflater;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The inflater must be set before the loop below, because createAttractionButton uses it.
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        // attractionsView is injected from this layout, so it is used only after this call.
        setContentView(R.layout.activity_local_attractions);
       
        Collection<Attraction> attractions = partnerManager.getCurrentPartner().getAttractions();
        
        for(Attraction attraction : attractions) {
        	View attBtn = createAttractionButton(attraction);
        	attractionsView.addView(attBtn);
        }
    }

    
    /**
     * The index is computed when the button is clicked, not when it is built, so it reflects the
     * list at that moment. If the attraction is no longer in the list, indexOf gives -1 and that
     * value is sent.
     */
    protected View createAttractionButton(final Attraction attraction) {
    	View btn = inflater.inflate(R.layout.attraction_button, null);
    	
		TextView buttonLabel = (TextView)btn.findViewById(R.id.buttonLabel);
		buttonLabel.setText(attraction.getName());

		Log.i("Attractions Detail", "Creating button for: "+ attraction.getName());
		
		
		// Programmatically configure the buttons
		btn.setClickable(true);
		// Captured so the anonymous listener can start the detail activity with the outer activity
		// as its context.
		final RoboFragmentActivity activity = this;
		
        btn.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)  {

        		Log.i("Attractions Detail", "Clicked attraction detail for: "+ attraction.getName());

        		// The detail screen receives the attraction's position in the partner's list
        		int index = partnerManager.getCurrentPartner().getAttractions().indexOf(attraction);
        		
        		Intent intent = new Intent(activity, AttractionDetailActivity.class);
        		intent.putExtra("ActivityIndex", index);
        		activity.startActivity(intent);
            }
       }); 
        
    	return btn;
    }
    
	/**
	 * Analytics session tracking is paired with onStop below.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
	protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
