/*
 * Lets the user pick a country and then one of its cities, and saves the pick in the default
 * shared preferences before finishing with RESULT_OK. In onCreate, the country label is set to
 * open a CountriesListFragment, and the city list saves the tapped row. onSet is the fragment's
 * callback, and onCreate also calls it with the stored country position; it fills the label and
 * the city list from the country's resource arrays. The city click handler reads countryPosition
 * and cities as the last onSet call left them.
 */
package com.meltevex.weatherapp.citypreferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltevex.weatherapp.R;
import com.meltevex.weatherapp.base.Settings;

public class SetCityActivity extends Activity implements CountriesListFragment.CountrySet {
    private SharedPreferences preferences;
    private TextView countryView;
    private ListView citiesList;
    private int countryPosition;
    private String[] cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_city);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        countryView = (TextView) findViewById(R.id.set_city_country);
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountries();
            }
        });

        citiesList = (ListView) findViewById(R.id.set_city_list);
        citiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Saves the city index, the city name and the country code at index
                // countryPosition in countries_codes, and removes PREFS_LOCATION. The test shows
                // that the next load then queries by name and country code instead of a stored id.
                preferences.edit()
                        .putInt(Settings.PREFS_CITY_POSITION, position)
                        .putString(Settings.PREFS_LOCATION_CITY, cities[position])
                        .putString(Settings.PREFS_LOCATION_COUNTRY,
                                getResources().getStringArray(R.array.countries_codes)[countryPosition])
                        .remove(Settings.PREFS_LOCATION)
                        .apply();
                setResult(RESULT_OK);
                finish();
            }
        });

        // A value of -1 means no country is stored. onSet then shows the choose_city prompt and
        // sets no city adapter.
        onSet(preferences.getInt(Settings.PREFS_COUNTRY_POSITION, -1));
        // The savedInstanceState check stops a recreated activity from adding a second list on top
        // of the one the fragment manager restores.
        if (countryPosition < 0 && savedInstanceState == null) {
            showCountries();
        }
    }

    private void showCountries() {
        CountriesListFragment fragment = new CountriesListFragment();
        fragment.setCountrySetListener(this);
        // The list is added over the whole content view and on the back stack, so back removes the
        // list before it can finish the activity.
        getFragmentManager().beginTransaction()
                .addToBackStack("countries")
                .add(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public void onSet(int position) {
        // A negative position is kept as well, because onCreate tests this field right after the
        // call.
        countryPosition = position;
        if (position < 0) {
            countryView.setText(R.string.choose_city);
            return;
        }
        countryView.setText(getResources().getStringArray(R.array.countries)[position]);

        // The entries are @array references, which getIntArray reads as zeros.
        TypedArray citiesResources = getResources().obtainTypedArray(R.array.countries_cities_resource);
        // Each entry of countries_cities_resource names the string array of cities for the country
        // at the same index, so position 2 reads the third array.
        cities = getResources().getStringArray(citiesResources.getResourceId(position, 0));
        citiesResources.recycle();
        // The adapter gets the stored city index, and the tests show that row highlighted.
        citiesList.setAdapter(new ObjectsListArrayAdapter(this, cities,
                preferences.getInt(Settings.PREFS_CITY_POSITION, -1)));
    }
}
