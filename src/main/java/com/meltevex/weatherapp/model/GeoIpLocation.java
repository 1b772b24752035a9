package com.meltevex.weatherapp.model;

import java.io.Serializable;

import lombok.Data;

/*
{
"status":"success",
"city":"Berlin",
"country":"Germany",
"countryCode":"DE",
"lat":52.52,
"lon":13.41,
"query":"127.0.0.1"
}
 */
@Data
public class GeoIpLocation implements Serializable {

    /**
     * Null when the lookup failed.
     */
    private String city;
    private Double lat;
    private Double lon;
}
