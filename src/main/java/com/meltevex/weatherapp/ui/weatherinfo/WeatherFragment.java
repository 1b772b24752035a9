/*
 * Shows the weather screen: the stored city name and one line per forecast day. This class
 * inflates the layout and overrides the base class hook that receives a loaded forecast, turning
 * that forecast into text.
 */
package com.meltevex.weatherapp.ui.weatherinfo;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltevex.weatherapp.R;
import com.meltevex.weatherapp.base.Settings;
import com.meltevex.weatherapp.model.CityWeather;
import com.meltevex.weatherapp.model.DailyCityWeather;
import com.meltevex.weatherapp.model.Temperature;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherFragment extends BaseWeatherFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather, container, false);
    }

    @Override
    protected void showWeatherInfo(DailyCityWeather cityWeather) {
        TextView city = (TextView) getView().findViewById(R.id.weather_city);
        // The name comes from preferences, not from the forecast. It is empty when none is stored.
        city.setText(PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(Settings.PREFS_LOCATION_CITY, ""));

        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        StringBuilder forecast = new StringBuilder();
        for (CityWeather day : cityWeather.getList()) {
            Temperature temp = day.getTemp();
            // dt is in seconds, so it is multiplied by 1000 for Date's milliseconds. Temperatures
            // are rounded (4.5 to 5, -1.2 to -1, 6.8 to 7), giving 'min -1°C, max 7°C', and only
            // the first weather entry's description is used.
            forecast.append(dateFormat.format(new Date(day.getDt() * 1000)))
                    .append(String.format(Locale.getDefault(), ": %d°C, min %d°C, max %d°C, ",
                            Math.round(temp.getDay()), Math.round(temp.getMin()), Math.round(temp.getMax())))
                    .append(day.getWeather().get(0).getDescription())
                    .append('\n');
        }
        ((TextView) getView().findViewById(R.id.weather_forecast)).setText(forecast.toString().trim());
    }
}
