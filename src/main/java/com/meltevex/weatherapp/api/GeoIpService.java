/*
 * Wraps a Retrofit interface created from the shared geo-IP adapter; its one GET of /json yields
 * the caller's location as an Observable of GeoIpLocation.
 */
package com.meltevex.weatherapp.api;

import com.meltevex.weatherapp.model.GeoIpLocation;

import retrofit.http.GET;

import rx.Observable;

public class GeoIpService {
    private GeoIpWebService service;

    public GeoIpService() {
        service = GeoIpRestAdapter.getInstance()
                .getAdapter()
                .create(GeoIpWebService.class);
    }

    public Observable<GeoIpLocation> getLocationInfoFromWeb() {
        return service.getLocationInfo();
    }

    private interface GeoIpWebService {
        @GET("/json")
        Observable<GeoIpLocation> getLocationInfo();
    }
}
