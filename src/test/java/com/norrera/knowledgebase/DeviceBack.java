package com.norrera.knowledgebase;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back on a root activity as on the devices the app targets (SDK 30 and below):
 * Activity.onBackPressed ends in finishAfterTransition(), so the activity's own finish() runs.
 * Robolectric's shadow marks it finished instead. Named in robolectric.properties for every test.
 */
@Implements(Activity.class)
public class DeviceBack extends ShadowActivity {

	@Implementation
	protected void onBackPressed() {
		realActivity.finishAfterTransition();
	}
}
