/*
 * Main screen. It adds WeatherFragment on first creation only, and runs GPS tracking for the
 * activity's lifetime: tracking starts in onCreate and stops in onDestroy.
 */
package com.meltevex.weatherapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.meltevex.weatherapp.location.gps.GpsTracking;
import com.meltevex.weatherapp.ui.weatherinfo.WeatherFragment;

public class MainActivity extends Activity {
    private GpsTracking gpsTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the fragment manager, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WeatherFragment())
                    .commit();
        }

        gpsTracking = new GpsTracking(this);
        gpsTracking.startGPSTracking();
    }

    @Override
    protected void onDestroy() {
        gpsTracking.stopGPSTracking();
        super.onDestroy();
    }
}
