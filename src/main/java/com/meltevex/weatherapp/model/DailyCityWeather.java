package com.meltevex.weatherapp.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * http://api.openweathermap.org/data/2.5/forecast/daily?lat=51.16&lon=71.45&units=metric&appid=YOUR_API_KEY&cnt=7
 * {
 "cod":"200",
 "message":0.0134,
 "city":City
 "cnt":7,
 "list":[]
 {
 "dt":1501588800,
 "temp":{
 "day":15.77,
 "min":9.69,
 "max":17.33,
 "night":10.53,
 "eve":17.33,
 "morn":15.77
 },
 "pressure":849.29,
 "humidity":55,
 "weather":[
 {
 "id":803,
 "main":"Clouds",
 "description":"broken clouds",
 "icon":"04d"
 }
 ],
 "speed":7.27,
 "deg":33,
 "clouds":68,
 "rain":0.15
 }


 */


@Data
public class DailyCityWeather implements Serializable {


    private String cod;
    private String message;
    /**
     * Primitive int, so a missing cnt reads as 0 rather than null.
     */
    private int cnt;
    private City city;
    /**
     * Daily forecast entries; the sample asks for cnt=7 and returns cnt 7.
     */
    private List<CityWeather> list;
}
