/*
 * Robolectric tests of the weather screen. They cover where the first load gets its location (GPS
 * fix, IP lookup or stored id), what the screen and its dialogs show, retries, late answers after
 * destroy, the more-apps wall, the banner, and when a resume reloads. setUp turns both location
 * providers off, and each test sets up its own source and ApiProxy replies. text and alertsShowing
 * read the screen, while waitFor and idle run the main looper as answers arrive on other threads.
 */
package com.meltevex.weatherapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.meltevex.weatherapp.ui.MainActivity;
import com.meltevex.weatherapp.ui.MoreAppsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.meltevex.weatherapp.ApiProxy.FORECAST;
import static com.meltevex.weatherapp.ApiProxy.GEO_IP;
import static com.meltevex.weatherapp.ApiProxy.idle;
import static com.meltevex.weatherapp.ApiProxy.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
    @Rule
    public final ApiProxy api = new ApiProxy();

    private Context context;
    private SharedPreferences prefs;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * ProgressDialog is an AlertDialog subclass that is shown while loading, so it is left out to
     * count only real alerts.
     */
    private static List<AlertDialog> alertsShowing() {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                alerts.add((AlertDialog) dialog);
            }
        }
        return alerts;
    }

    @Test
    public void firstLaunchWithFixLoadsByCoordinatesAndStoresCity() throws Exception {
        // With GPS on and a last known fix, the first request goes by coordinates, and the
        // answer's id and city name are then stored.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        api.reply(FORECAST, 200, ApiProxy.forecast(2002001, "Berlin"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for pref_location waits until the answer has been handled.
        waitFor(() -> prefs.contains("pref_location"));

        assertTrue(api.urls.get(0), api.urls.get(0).contains("lat=52.5&lon=13.4&cnt=2"));
        assertEquals("2002001", prefs.getString("pref_location", null));
        assertEquals("Berlin", prefs.getString("pref_location_city", null));
        assertEquals("Berlin", text(activity, R.id.weather_city));
        String forecast = text(activity, R.id.weather_forecast);
        // Two forecast days give two lines. 4.5, -1.2 and 6.8 round to 5, -1 and 7.
        assertEquals(forecast, 2, forecast.split("\n").length);
        assertTrue(forecast, forecast.contains("°C, min -1°C, max 7°C, light rain"));
    }

    @Test
    public void firstLaunchWithoutFixLocatesByIp() throws Exception {
        // With no provider on, the first request is the IP lookup and the second is the forecast
        // for the coordinates it returns.
        api.reply(GEO_IP, 200, "{\"status\":\"success\",\"city\":\"Astana\",\"lat\":51.17,\"lon\":71.45}");
        api.reply(FORECAST, 200, ApiProxy.forecast(2003001, "Astana"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs.contains("pref_location"));

        // Through the proxy, the recorded target is the lookup's absolute URL.
        assertEquals("http://ip-api.com/json", api.urls.get(0));
        assertTrue(api.urls.get(1), api.urls.get(1).contains("lat=51.17&lon=71.45"));
        assertEquals("Astana", text(activity, R.id.weather_city));
    }

    @Test
    public void ipLookupWithEmptyCityShowsOneRetryDialog() throws Exception {
        // An empty city yields no forecast request, and exactly one retry dialog offers
        // choose_city.
        api.reply(GEO_IP, 200, "{\"status\":\"success\",\"city\":\"\",\"lat\":0,\"lon\":0}");

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !alertsShowing().isEmpty());
        // The extra sleep and idle give a second dialog or request time to appear before counting.
        Thread.sleep(300);
        idle();

        assertEquals(1, api.urls.size());
        assertEquals(1, alertsShowing().size());
        AlertDialog retry = alertsShowing().get(0);
        assertEquals(context.getString(R.string.please_try_againg), shadowOf(retry).getMessage());
        assertEquals(context.getString(R.string.choose_city),
                retry.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void storedCityIdLoadsById() throws Exception {
        prefs.edit().putString("pref_location", "2004001").putString("pref_location_city", "London").apply();
        api.reply(FORECAST, 200, ApiProxy.forecast(2004001, "London"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.weather_forecast).length() > 0);

        // A stored id is sent as id=, with metric units, two days and lang=en.
        assertTrue(api.urls.get(0), api.urls.get(0).contains("?id=2004001&units=metric&cnt=2&lang=en"));
        assertEquals("London", text(activity, R.id.weather_city));
    }

    @Test
    public void failingLoadIsRetriedThenShowsErrorDialog() throws Exception {
        // Every forecast request gets 404, so the load is tried four times in all before the error
        // dialog shows.
        prefs.edit().putString("pref_location", "1").apply();
        api.reply(FORECAST, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !alertsShowing().isEmpty());

        assertEquals(4, api.urls.size());
        assertEquals(context.getString(R.string.error_message_weather),
                shadowOf(alertsShowing().get(0)).getMessage());
    }

    @Test
    public void answerAfterTheScreenIsDestroyedIsDropped() throws Exception {
        prefs.edit().putString("pref_location", "2004001").apply();
        api.reply(FORECAST, 200, ApiProxy.forecast(2004001, "London"));
        // The body is held back two seconds, so the answer arrives after the activity is
        // destroyed.
        api.replies.get(FORECAST).setBodyDelay(2, TimeUnit.SECONDS);

        // An answer handled after detach throws on the main thread, which Rx hands to this handler.
        List<Throwable> crashes = new ArrayList<>();
        // Robolectric runs the test on its main thread, so this handler catches what the main
        // looper throws.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
            waitFor(() -> api.urls.size() == 1);
            // 2.5 seconds outlasts the 2-second body delay; idle then runs whatever the answer
            // posted.
            Thread.sleep(2500);
            idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }

        assertEquals(crashes.toString(), 0, crashes.size());
        // No weather update time is stored, which shows the late answer was not applied.
        assertFalse(prefs.contains("pref_last_update_weather"));
    }

    @Test
    public void moreAppsButtonShowsWallAndBackRemovesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The wall is a fragment found through the fragment manager; back removes it and leaves
        // the activity open.
        activity.findViewById(R.id.show_more_apps).performClick();
        idle();
        assertNotNull(findMoreApps(activity));

        activity.onBackPressed();
        idle();
        assertNull(findMoreApps(activity));
        assertFalse(activity.isFinishing());
    }

    private static MoreAppsFragment findMoreApps(MainActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof MoreAppsFragment) {
                return (MoreAppsFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void bannerLoadsTheAdAsset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView banner = activity.findViewById(R.id.ad_layout);
        // The banner WebView loads a page bundled in the app's assets.
        assertEquals("file:///android_asset/ad_html.html", shadowOf(banner).getLastLoadedUrl());
    }

    @Test
    public void resumeReloadsOnlyAfterAnHour() throws Exception {
        prefs.edit().putString("pref_location", "2004001").apply();
        api.reply(FORECAST, 200, ApiProxy.forecast(2004001, "London"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first load counts as finished once one request is made and the latest dialog is
        // closed.
        waitFor(() -> api.urls.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());

        // The day/night period stays as it is now, so only the hour decides.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Day means an hour from 6 to 22 inclusive, so at 23 this stores false. Matching the
        // current hour keeps a day/night change from causing a reload.
        prefs.edit().putBoolean("pref_day_period", hour >= 6 && hour <= 22).apply();
        controller.pause().resume();
        Thread.sleep(300);
        idle();
        // A resume straight after the load makes no new request.
        assertEquals(1, api.urls.size());

        // A last update two hours old (7,200,000 ms) makes the next resume load again, giving the
        // second request.
        prefs.edit().putLong("pref_last_update_weather", System.currentTimeMillis() - 2 * 3600 * 1000L).apply();
        controller.pause().resume();
        waitFor(() -> api.urls.size() == 2);
    }
}
