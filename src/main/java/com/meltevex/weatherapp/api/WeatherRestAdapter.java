/*
 * Builds one shared Retrofit RestAdapter for the weather API host, set up like the geo-IP adapter
 * with an OkHttp client, full logging and a Jackson converter that skips unknown fields.
 * getInstance creates it lazily under the class lock, and WeatherService creates its proxy from
 * getAdapter.
 */
package com.meltevex.weatherapp.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

public class WeatherRestAdapter {
    private static WeatherRestAdapter instance;
    private final RestAdapter restAdapter;

    private WeatherRestAdapter() {
        ObjectMapper jacksonMapper = new ObjectMapper();
        jacksonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.openweathermap.org/")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(new OkClient())
                .setConverter(new JacksonConverter(jacksonMapper))
                .build();
    }

    /**
     * synchronized stops two first callers from building two adapters.
     */
    public static synchronized WeatherRestAdapter getInstance() {
        if (instance == null) {
            instance = new WeatherRestAdapter();
        }
        return instance;
    }

    public RestAdapter getAdapter() {
        return restAdapter;
    }
}
