/*
 * Search result holding matched weather entries plus a status message and a code kept as text.
 */
package com.meltevex.weatherapp.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/*
{
   "message":"accurate",
   "cod":"200",
   "count":1,
   "list":[

    ]
}
 */

@Data
public class CityWeatherFind implements Serializable {

    private List<CityWeather> list;
    private String message;
    private String cod;
}
