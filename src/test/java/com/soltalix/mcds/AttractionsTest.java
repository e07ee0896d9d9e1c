/*
 * Tests the local attractions list, an attraction's detail screen and the terms page under
 * Robolectric. The list test clicks the second button, checks the "ActivityIndex" extra it sends,
 * then opens the detail screen with that intent and compares its texts with the partner data.
 */
package com.soltalix.mcds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21 local attractions, J22 an attraction's details, J23 the terms page. */
@RunWith(RobolectricTestRunner.class)
public class AttractionsTest {

	@Test
	public void eachAttractionOpensItsDetails() throws Exception {
		// Starting the app loads the partner data, so a current partner exists for the screens
		// below.
		Host.startApp();
		LocalAttractionsActivity list = Robolectric.buildActivity(LocalAttractionsActivity.class).setup().get();
		// The partner data gives three attractions, the second labelled "Lincoln Home".
		assertEquals(3, list.attractionsView.getChildCount());
		TextView label = list.attractionsView.getChildAt(1).findViewById(R.id.buttonLabel);
		assertEquals("Lincoln Home", label.getText().toString());
		list.attractionsView.getChildAt(1).performClick();
		Intent details = shadowOf(list).getNextStartedActivity();
		// The button passes its list position, 1, as the index.
		assertEquals(1, details.getIntExtra("ActivityIndex", -1));

		AttractionDetailActivity screen = Robolectric.buildActivity(AttractionDetailActivity.class, details).setup().get();
		assertEquals("Lincoln Home", screen.attractionName.getText().toString());
		// The description is compared with the loaded model rather than a literal, so it holds
		// whatever text the partner data carries.
		assertEquals(Host.partners().getCurrentPartner().getAttractions().get(1).getDescription(),
				screen.attractionDescription.getText().toString());
	}

	@Test
	public void termsShowTheBundledPage() {
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		// Only the loaded URL is checked, not the page's contents.
		assertEquals("file:///android_asset/Terms.html", shadowOf(page).getLastLoadedUrl());
	}
}
