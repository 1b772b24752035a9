/*
 * Serializable weather-condition model; WeatherFragment shows each forecast day's description.
 */
package com.meltevex.weatherapp.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Weather implements Serializable {

    private Integer id;
    private String main;
    private String description;
    private String icon;
}
