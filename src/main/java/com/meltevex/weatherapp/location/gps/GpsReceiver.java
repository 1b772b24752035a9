/*
 * Handles each broadcast by listening for live fixes from whichever of the GPS and network
 * providers is enabled, then after 60 seconds stops listening, reports the newer last-known fix
 * and broadcasts ACTION_ADDRESS_RECEIVED. Every fix goes through one LocationResult that drops
 * results within five minutes of the last accepted one, reverse-geocodes the point and writes
 * coordinates, full address and an update time to default preferences. onReceive sets context,
 * locationManager, preferences and both flags before the listener or the timer task can run, since
 * both read them.
 */
package com.meltevex.weatherapp.location.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meltevex.weatherapp.base.Settings;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GpsReceiver extends BroadcastReceiver {
    static final String TAG = "GPS receiver";

    SharedPreferences preferences;
    LocationResult locationResult;
    Timer timer;
    LocationManager locationManager;
    Context context;
    /**
     * Time of the last accepted result; null until the first, so the first result is always taken.
     * volatile and the synchronized callback cover the main thread and the timer thread.
     */
    private volatile Date lastDate;

    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Now receiving gps coordinates");
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        locationResult = new LocationResult() {
            @Override
            public synchronized void onLocationResult(Location location) {
                // For example a result 180000 ms after the last accepted one is under 300000 ms
                // and is dropped; Math.abs also drops results when the clock has moved back.
                final long fiveMinutes = 1000 * 60 * 5;
                Date curDate = new Date();

                if (lastDate != null && Math.abs(curDate.getTime() - lastDate.getTime()) < fiveMinutes) {
                    return;
                }

                Log.i(TAG, "On location result: " + location);

                double lat;
                double lon;
                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                } else {
                    // A null location is stored as 0,0 and geocoding runs on that point.
                    lat = 0;
                    lon = 0;
                }
                lastDate = curDate;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(GpsTracking.GPS_LAST_UPDATE, System.currentTimeMillis());

                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // At most one address is requested; if none comes back or an IOException is
                    // thrown, the old full address stays while the coordinates are still written.
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    if (addresses != null && addresses.size() > 0) {
                        StringBuilder address = new StringBuilder();
                        Address addr = addresses.get(0);
                        // getMaxAddressLineIndex is inclusive, hence <=; lines "1 Main St" and
                        // "Springfield" become "1 Main St Springfield" once the trailing space is
                        // trimmed.
                        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                            address.append(addr.getAddressLine(i)).append(" ");
                        }
                        editor.putString(Settings.PREFS_FULL_ADDRESS, address.toString().trim());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                editor.putFloat(Settings.PREFS_LATITUDE, (float) lat);
                editor.putFloat(Settings.PREFS_LONGITUDE, (float) lon);
                editor.apply();
            }
        };

        // If the check throws, the flag stays false and that provider is treated as off.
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

        // A null result is reported at once here, yet the timer below is still scheduled and
        // reports again after 60 seconds.
        if (!gpsEnabled && !networkEnabled) {
            Log.e(TAG, "No provider is available");
            locationResult.onLocationResult(null);
        }


        if (networkEnabled) {
            Log.d(TAG, "networkEnabled");
            // Zero minimum time and distance ask for every update; the five-minute check in
            // locationResult limits what is stored.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
        if (gpsEnabled) {
            Log.d(TAG, "gpsEnabled");
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        timer = new Timer();
        timer.schedule(new GetLastLocation(), 60000);
    }

    /**
     * Created with the receiver, before onReceive, but it only reads locationResult, which
     * onReceive assigns before registering this listener.
     */
    LocationListener locationListener = new LocationListener() {
        public synchronized void onLocationChanged(Location location) {
            if (location != null) {
                locationResult.onLocationResult(location);
            }
        }

        public void onProviderDisabled(String provider) {
            Log.e("onProviderDisabled", provider);
        }

        public void onProviderEnabled(String provider) {
            Log.i("onProviderEnabled", provider);
        }

        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            Log.e("onStatusChanged", provider);

        }
    };

    class GetLastLocation extends TimerTask {
        @Override
        public void run() {

            // Live updates stop before the cached fixes are read, so the listener gets no further
            // calls after this pass.
            locationManager.removeUpdates(locationListener);

            Location net_loc = null;
            Location gps_loc = null;
            if (gpsEnabled)
                gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (networkEnabled)
                net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (gps_loc != null && net_loc != null) {

                // The later timestamp wins; on a tie the network fix is used.
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.onLocationResult(gps_loc);
                else
                    locationResult.onLocationResult(net_loc);
            } else if (gps_loc != null) {
                locationResult.onLocationResult(gps_loc);
            } else if (net_loc != null) {
                locationResult.onLocationResult(net_loc);
            } else {
                locationResult.onLocationResult(null);
            }

            // Sent after every pass, even when the result was dropped by the five-minute check.
            Intent addressReceived = new Intent(Settings.ACTION_ADDRESS_RECEIVED);
            GpsReceiver.this.context.sendBroadcast(addressReceived);
        }
    }

    public interface LocationResult {
        public void onLocationResult(Location location);
    }
}
