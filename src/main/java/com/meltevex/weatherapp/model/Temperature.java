/*
 * Daily temperature readings: day, min and max, plus night, evening and morning values, each
 * nullable.
 */
package com.meltevex.weatherapp.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Temperature implements Serializable {

    private Double day;
    private Double min;
    private Double max;
    private Double night;
    private Double eve;
    private Double morn;
}
