/*
 * Wind speed and direction; direction is a whole-number Long, unlike speed.
 */
package com.meltevex.weatherapp.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Wind implements Serializable {

    private Double speed;
    private Long deg;
}
