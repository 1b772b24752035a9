package com.meltevex.weatherapp.location.gps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meltevex.weatherapp.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Starts and stops periodic location tracking for an Activity and offers a one-off last-known
 * lookup. startGPSTracking sets the tracking flag in default preferences and, if GPS or network
 * location is enabled, schedules a repeating RTC alarm every 60 seconds that broadcasts to
 * GpsReceiver; otherwise it shows an alert. stopGPSTracking clears the flag and cancels that alarm
 * with a matching PendingIntent. getLastKnowLocation reports the newer cached provider fix through
 * a LocationResult.
 */
public class GpsTracking {
    public static final String LOCATION_TRACKING = "gps_location_tracking";
    /**
     * Written by GpsReceiver with each accepted result and read back in startGPSTracking.
     */
    public static final String GPS_LAST_UPDATE = "gps_last_update";

    /**
     * Start and stop must use this same code and target class so that cancel matches the alarm
     * that was set.
     */
    public static final int GPS_ALARM_REQUEST_CODE = 1449;
    private static final String TAG = "Gps tacking";

    private final Activity context;
    private final SharedPreferences preferences;
    private long currentTime;
    private long lastUpdate;

    public GpsTracking(Activity context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public synchronized void startGPSTracking() {
        Log.i(TAG, "Statring GPS tracking");
        currentTime = System.currentTimeMillis();
        // With nothing stored, the default is one day (86400000 ms) before now.
        lastUpdate = preferences.getLong(GPS_LAST_UPDATE, currentTime - 1000 * 60 * 60 * 24);
        // The flag is set to true even when no provider is enabled and no alarm gets scheduled.
        preferences.edit().putBoolean(LOCATION_TRACKING, true).apply();
        long updateInterval = 60 * 1000;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // flag for GPS status
        boolean gpsEnabled = false;

        // flag for network status
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gpsEnabled && !networkEnabled) {
            Crouton.makeText(context, R.string.no_location_enabled, Style.ALERT).show();
        } else {
            Intent intent = new Intent(context, GpsReceiver.class);
            // setRepeating replaces any alarm already set for a matching PendingIntent, so a
            // second start call reschedules rather than adds one.
            PendingIntent sendGPS = PendingIntent.getBroadcast(context, GPS_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first broadcast is due at once; RTC alarms do not wake the device, so while it
            // sleeps delivery waits until it wakes.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), updateInterval, sendGPS);
        }
    }

    public void stopGPSTracking() {
        Log.i(TAG, "Stopping GPS tracking");
        preferences.edit().putBoolean(LOCATION_TRACKING, false).apply();

        Intent intent = new Intent(context, GpsReceiver.class);
        // A newly built PendingIntent with an equal intent and the same request code matches the
        // one given to setRepeating, so this cancels that alarm.
        PendingIntent sendGPS = PendingIntent.getBroadcast(context, GPS_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sendGPS);
    }

    /**
     * Reads only cached fixes and never requests updates; locationResult is called exactly once on
     * the caller's thread, with null when no provider is enabled or neither has a fix.
     */
    public static void getLastKnowLocation(Context context, final GpsReceiver.LocationResult locationResult) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // flag for GPS status
        boolean gpsEnabled = false;

        // flag for network status
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gpsEnabled && !networkEnabled) {
            locationResult.onLocationResult(null);
            return;
        }

        Location net_loc = null;
        Location gps_loc = null;
        if (gpsEnabled)
            gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (networkEnabled)
            net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gps_loc != null && net_loc != null) {

            // The later timestamp wins; on equal times the network fix is used.
            if (gps_loc.getTime() > net_loc.getTime()) {
                locationResult.onLocationResult(gps_loc);
            } else {
                locationResult.onLocationResult(net_loc);
            }
            return;
        }

        if (gps_loc != null) {
            locationResult.onLocationResult(gps_loc);
            return;
        }
        if (net_loc != null) {
            locationResult.onLocationResult(net_loc);
            return;
        }
        locationResult.onLocationResult(null);
    }
}
