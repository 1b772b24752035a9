package com.meltevex.weatherapp.model;

import java.io.Serializable;

import lombok.Data;

/*

{
id : 1518183,
name : "Akmolinsk",
country: "KZ",
coord : {
    lon :  71.4432,
    lat : 51.18333
},
population : 0
}

*/
@Data
public class City implements Serializable {

    private Long id;
    private String name;
    /**
     * Coordinates arrive as a nested coord object, as the sample above shows.
     */
    private CityLocation coord;
    private String country;
    private Integer population;//May be null
}
