/*
 * Builds one shared Retrofit RestAdapter for the geo-IP endpoint, with an OkHttp client, full
 * request and response logging and a Jackson converter. getInstance creates it lazily under the
 * class lock, and services call getAdapter to create their proxy interfaces from it.
 */
package com.meltevex.weatherapp.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

public class GeoIpRestAdapter {
    private static GeoIpRestAdapter instance;
    private final RestAdapter restAdapter;
    private static final String url = "http://ip-api.com/";

    private GeoIpRestAdapter() {
        ObjectMapper jacksonMapper = new ObjectMapper();
        // Unknown JSON fields are skipped instead of failing the whole response.
        jacksonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(new OkClient())
                .setConverter(new JacksonConverter(jacksonMapper))
                .build();
    }

    public static synchronized GeoIpRestAdapter getInstance() {
        if (instance == null) {
            instance = new GeoIpRestAdapter();
        }
        return instance;
    }

    public RestAdapter getAdapter() {
        return restAdapter;
    }
}
