/*
 * Shows the countries from a string array resource and highlights the country chosen before, read
 * from default preferences. Tapping a row stores its position, removes the saved city position,
 * logs the choice to both analytics trackers, notifies the optional CountrySet listener and then
 * goes back. onCreate builds the adapter first; onViewCreated injects the ListView and attaches
 * that adapter, so list is only usable after injection.
 */
package com.meltevex.weatherapp.citypreferences;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.appfireworks.android.track.AppTracker;
import com.meltevex.weatherapp.R;
import com.meltevex.weatherapp.base.Settings;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class CountriesListFragment extends Fragment {
    private String[] countries;
    private String[] countriesCodes;
    private int[] countriesCityRes;

    @InjectView(android.R.id.list)
    protected ListView list;

    private ArrayAdapter<String> adapter;
    /**
     * Optional; when it is null a selection is only saved to preferences.
     */
    private CountrySet countrySetListener;

    public interface CountrySet {
        public void onSet(int position);
    }

    public void setCountrySetListener(CountrySet countrySetListener) {
        this.countrySetListener = countrySetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("COUNTRY_VIEW", true);
        AppTracker.event(getActivity().getApplicationContext(), "COUNTRY_VIEW");

        countries = getResources().getStringArray(R.array.countries);
        countriesCodes = getResources().getStringArray(R.array.countries_codes);
        countriesCityRes = getResources().getIntArray(R.array.countries_cities_resource);

        // -1 when no country has been chosen yet, which matches no row, so nothing is highlighted.
        int countryPosition = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(Settings.PREFS_COUNTRY_POSITION, -1);

        adapter = new ObjectsListArrayAdapter(getActivity(), countries, countryPosition);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_countries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigns list through the generated injector; it must run before list is touched below.
        ButterKnife.inject(this, view);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

                editor.putInt(Settings.PREFS_COUNTRY_POSITION, position);
                // A city position saved for the previous country is dropped so it is not applied
                // to the new country's list.
                editor.remove(Settings.PREFS_CITY_POSITION);
                editor.apply();

                Map<String, String> eventData = new HashMap<>();
                eventData.put("Country", adapter.getItem(position));
                FlurryAgent.logEvent("CITY_SELECT", eventData);
                AppTracker.event(getActivity().getApplicationContext(), "CITY_SELECT", adapter.getItem(position), "Country");

                if (countrySetListener != null) {
                    countrySetListener.onSet(position);
                }

                // Leaves the screen only after the preference write and the listener call.
                getActivity().onBackPressed();
            }
        });
    }
}
