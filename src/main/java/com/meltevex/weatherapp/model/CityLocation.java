/*
 * Longitude and latitude pair; boxed Doubles let either coordinate be null.
 */
package com.meltevex.weatherapp.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class CityLocation implements Serializable {

    private Double lon;
    private Double lat;
}
