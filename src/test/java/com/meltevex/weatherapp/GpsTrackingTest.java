/*
 * Robolectric tests of the GPS tracking that MainActivity starts. A repeating alarm wakes
 * GpsReceiver, which takes fixes and stores the position, the time and a geocoded address in
 * preferences; destroying the activity cancels the alarm. GeocoderShadow fixes the geocoder's
 * answer, or makes it null when noBackend is set. setUp turns off the network provider and resets
 * noBackend, and each test decides whether GPS is on before building the activity.
 */
package com.meltevex.weatherapp;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.meltevex.weatherapp.base.Settings;
import com.meltevex.weatherapp.location.gps.GpsReceiver;
import com.meltevex.weatherapp.location.gps.GpsTracking;
import com.meltevex.weatherapp.ui.MainActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.meltevex.weatherapp.ApiProxy.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsTrackingTest.GeocoderShadow.class)
public class GpsTrackingTest {
    @Rule
    public final ApiProxy api = new ApiProxy();

    private Context context;
    private ShadowLocationManager locations;
    private ShadowAlarmManager alarms;

    /** Every Geocoder answers with one address of two lines, or with null when it has no backend. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Static because Robolectric creates the shadow itself. setUp resets it so that one test's
         * value does not carry into the next.
         */
        static boolean noBackend;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (noBackend) {
                return null;
            }
            // The test expects these two lines joined with a space, as 'Unter den Linden 1
            // Berlin'.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Unter den Linden 1");
            address.setAddressLine(1, "Berlin");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GeocoderShadow.noBackend = false;
    }

    /** A fresh GPS fix in Berlin reaches the listeners that the receiver registered. */
    private void simulateFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.4);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the registered listeners. idle then runs anything they
        // posted to the main looper.
        locations.simulateLocation(fix);
        idle();
    }

    @Test
    public void trackingWakesReceiverThatStoresLocationUntilActivityIsDestroyed() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // Setting up the activity schedules exactly one repeating alarm, every 60000 ms (one
        // minute), whose PendingIntent targets GpsReceiver.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(GpsReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm sends its broadcast. idle lets the receiver run and register for fixes
        // before simulateFix.
        alarms.fireAlarm(alarm);
        idle();
        simulateFix();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The coordinates are stored as floats, and 52.52 is not exact as a float, hence the 0.001
        // tolerance.
        assertEquals(52.52f, prefs.getFloat(Settings.PREFS_LATITUDE, 0), 0.001);
        assertEquals(13.4f, prefs.getFloat(Settings.PREFS_LONGITUDE, 0), 0.001);
        assertEquals("Unter den Linden 1 Berlin", prefs.getString(Settings.PREFS_FULL_ADDRESS, null));

        // Destroying the activity runs stopGPSTracking, and the alarm list is then empty.
        controller.destroy();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void fixIsStoredWhenGeocoderAnswersNull() {
        // Even with the geocoder answering null, the coordinates and GPS_LAST_UPDATE are still
        // stored.
        GeocoderShadow.noBackend = true;
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        simulateFix();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(52.52f, prefs.getFloat(Settings.PREFS_LATITUDE, 0), 0.001);
        assertTrue(prefs.contains(GpsTracking.GPS_LAST_UPDATE));
    }

    @Test
    public void noProviderSetsNoAlarmAndShowsAlert() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Crouton queues its alerts in a process-wide manager, which outlives earlier tests' activities.
        Crouton.cancelAllCroutons();
        // With no provider enabled, building the activity sets no alarm and shows the
        // no_location_enabled alert.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals(0, alarms.getScheduledAlarms().size());
        ArrayList<View> alerts = new ArrayList<>();
        // The alert is found by its text anywhere under the decor view.
        activity.getWindow().getDecorView().findViewsWithText(alerts,
                context.getString(R.string.no_location_enabled), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(alerts.size() > 0);
    }
}
