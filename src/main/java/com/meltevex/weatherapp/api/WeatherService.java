/*
 * Offers three daily-forecast lookups through one Retrofit proxy built from the shared weather
 * adapter: by city id, by coordinates and by place name. Each one always requests metric units and
 * a count of two days and passes the caller's language string through unchanged, returning the
 * response as an Observable of DailyCityWeather.
 */
package com.meltevex.weatherapp.api;

import android.location.Location;

import com.meltevex.weatherapp.model.DailyCityWeather;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public class WeatherService {
    private WeatherWebService webService;

    public WeatherService() {
        this.webService = WeatherRestAdapter.getInstance()
                .getAdapter()
                .create(WeatherWebService.class);
    }

    public Observable<DailyCityWeather> getWeatherById(String cityId, String lang) {
        return webService.getWeatherById(cityId, "metric", "2", lang);
    }

    public Observable<DailyCityWeather> getWeather(Location coor, String lang) {
        // Latitude and longitude come straight from the Location, so coor must not be null. The
        // count is passed here as Integer 2 and as the string "2" in the other two methods; both
        // give cnt=2 in the query.
        return webService.getWeatherFromCoord("metric", coor.getLatitude(), coor.getLongitude(), 2, lang);
    }

    public Observable<DailyCityWeather> getWeatherByName(String location, String lang) {
        return webService.getWeatherByName(location, "metric", "2", lang);
    }

    /**
     * All three methods call the same path and differ only in the query that picks the place: id,
     * lat and lon, or q.
     */
    private interface WeatherWebService {
        @GET("/data/2.5/forecast/daily")
        Observable<DailyCityWeather> getWeatherById(
                @Query("id") String cityId,
                @Query("units") String units,
                @Query("cnt") String count,
                @Query("lang") String lang
        );

        @GET("/data/2.5/forecast/daily")
        Observable<DailyCityWeather> getWeatherFromCoord(
                @Query("units") String units,
                @Query("lat") Double lat,
                @Query("lon") Double lon,
                @Query("cnt") Integer count,
                @Query("lang") String lang
        );

        @GET("/data/2.5/forecast/daily")
        Observable<DailyCityWeather> getWeatherByName(
                @Query("q") String location,
                @Query("units") String units,
                @Query("cnt") String count,
                @Query("lang") String lang
        );
    }
}
