package com.meltevex.weatherapp;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity shadow makes back only finish the activity; Android's own onBackPressed
 * first pops the fragment back stack, which the app relies on. This shadow does that first.
 */
@Implements(Activity.class)
public class BackStackActivityShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        if (!realActivity.getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
