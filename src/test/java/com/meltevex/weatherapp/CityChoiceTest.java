/*
 * Robolectric tests of choosing a city. The first test goes from the weather screen through
 * SetCityActivity and back to a reload; the second checks how SetCityActivity shows a choice
 * already stored. setUp turns location off, and ApiProxy answers the forecast requests by path.
 */
package com.meltevex.weatherapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.meltevex.weatherapp.base.Settings;
import com.meltevex.weatherapp.citypreferences.SetCityActivity;
import com.meltevex.weatherapp.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;

import static com.meltevex.weatherapp.ApiProxy.FORECAST;
import static com.meltevex.weatherapp.ApiProxy.idle;
import static com.meltevex.weatherapp.ApiProxy.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {
    @Rule
    public final ApiProxy api = new ApiProxy();

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
    }

    /**
     * Builds the row's view straight from the adapter and reads its background colour. It expects
     * a ColorDrawable and would throw ClassCastException on any other background.
     */
    private static int background(ListView list, int position) {
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    @Test
    public void pickedCityIsStoredAndLoadedByName() throws Exception {
        // A stored id and name make the first load go by id and show London.
        prefs.edit().putString("pref_location", "2004001").putString("pref_location_city", "London").apply();
        api.reply(FORECAST, 200, ApiProxy.forecast(2004001, "London"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView city = main.findViewById(R.id.weather_city);
        waitFor(() -> city.getText().toString().equals("London"));

        city.performClick();
        // Tapping the city name starts SetCityActivity for a result with request code 1619.
        // Robolectric only records the intent, so the next line builds the activity from it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1619, request.requestCode);
        SetCityActivity setCity = Robolectric.buildActivity(SetCityActivity.class, request.intent).setup().get();

        // No country stored: the country list opens at once.
        ListView countries = setCity.findViewById(android.R.id.list);
        // Row 1 of the country list; the asserts below show it is Germany, with code DE, and
        // stored as country position 1.
        countries.performItemClick(null, 1, 1);
        idle();
        // Picking a country only loads its cities; the activity stays open until a city is tapped.
        assertFalse(setCity.isFinishing());
        assertEquals("Germany", ((TextView) setCity.findViewById(R.id.set_city_country)).getText().toString());
        ((ListView) setCity.findViewById(R.id.set_city_list)).performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(setCity).getResultCode());
        assertTrue(setCity.isFinishing());
        // Both indexes and the country code are stored, and the old location id is removed.
        assertEquals(1, prefs.getInt(Settings.PREFS_COUNTRY_POSITION, -1));
        assertEquals(0, prefs.getInt(Settings.PREFS_CITY_POSITION, -1));
        assertEquals("DE", prefs.getString(Settings.PREFS_LOCATION_COUNTRY, null));
        assertFalse(prefs.contains(Settings.PREFS_LOCATION));

        api.reply(FORECAST, 200, ApiProxy.forecast(2002001, "Berlin"));
        // Handing the result back makes MainActivity reload. With no id stored, it queries by name
        // and country, and the answer's id 2002001 becomes the stored location.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> city.getText().toString().equals("Berlin"));
        // The last recorded URL is decoded so the query can be compared as plain text.
        String url = URLDecoder.decode(api.urls.get(api.urls.size() - 1), "UTF-8");
        assertTrue(url, url.contains("?q=Berlin,DE&units=metric&cnt=2"));
        assertEquals("2002001", prefs.getString("pref_location", null));
    }

    @Test
    public void storedChoiceIsHighlightedAndBackWithoutPickCancels() {
        // With country 2 and city 1 stored beforehand, the list shows country 2's cities, with
        // 'Almaty' at index 1.
        prefs.edit().putInt(Settings.PREFS_COUNTRY_POSITION, 2).putInt(Settings.PREFS_CITY_POSITION, 1).apply();
        int orange = context.getResources().getColor(R.color.orange);
        SetCityActivity setCity = Robolectric.buildActivity(SetCityActivity.class).setup().get();

        ListView cities = setCity.findViewById(R.id.set_city_list);
        assertEquals("Almaty", cities.getAdapter().getItem(1));
        // Only the stored row is orange; the other rows use item_background.
        assertEquals(orange, background(cities, 1));
        assertEquals(context.getResources().getColor(R.color.item_background), background(cities, 0));

        setCity.findViewById(R.id.set_city_country).performClick();
        idle();
        // The country list highlights the stored country, position 2, the same way.
        assertEquals(orange, background((ListView) setCity.findViewById(android.R.id.list), 2));

        // The first back pops the country list and leaves the activity open. The second back
        // finishes it with RESULT_CANCELED, since no city was picked.
        setCity.onBackPressed();
        idle();
        assertFalse(setCity.isFinishing());
        setCity.onBackPressed();
        assertTrue(setCity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setCity).getResultCode());
    }
}
