package com.meltevex.weatherapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.meltevex.weatherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, in Robolectric, and prints what the weather screen shows.
 * Not a test: run it with -Dtest=LaunchApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's progress dialog stays up until the load has succeeded or failed.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && progress.isShowing()) {
            ApiProxy.idle();
            Thread.sleep(50);
        }
        System.out.println("City: " + ((TextView) activity.findViewById(R.id.weather_city)).getText());
        System.out.println("Forecast:\n" + ((TextView) activity.findViewById(R.id.weather_forecast)).getText());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / "
                        + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : ""));
            }
        }
    }
}
