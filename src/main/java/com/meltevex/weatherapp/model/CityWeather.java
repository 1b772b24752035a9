/*
 * One weather entry per timestamp, joining nested temperature, wind and condition objects with
 * flat pressure, humidity, wind and rain values.
 */
package com.meltevex.weatherapp.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CityWeather implements Serializable {

    private Long dt;
    private Sys sys;
    private Temperature temp;
    private Wind wind;
    private Double pressure;
    private Double humidity;
    private List<Weather> weather;
    private Double speed;
    private Integer deg;
    private Integer clouds;
    private Double rain;

}
