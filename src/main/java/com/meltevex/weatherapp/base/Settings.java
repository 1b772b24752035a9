/*
 * Holds the string keys used with the default SharedPreferences, plus one broadcast action and one
 * intent extra name. Code that writes a preference and code that reads it back must both use the
 * same constant here.
 */
package com.meltevex.weatherapp.base;

public class Settings {
    public static final String PREFS_DEFAULT_TEXT_WEATHER = "pref_default_text_weather";

    public static final String PREFS_LOCATION_CITY = "pref_location_city";
    public static final String PREFS_LOCATION_COUNTRY = "pref_location_country";
    public static final String PREFS_LOCATION = "pref_location";

    public static final String PREFS_TUTORIAL_SHOWN = "pref_tutorial_shown";

    /**
     * Both are list indexes; CountriesListFragment removes the city position whenever a new
     * country is picked.
     */
    public static final String PREFS_COUNTRY_POSITION = "pref_country_pos";
    public static final String PREFS_CITY_POSITION = "pref_city_pos";

    public static final String PREFS_FULL_ADDRESS = "prefs_full_address";
    public static final String PREFS_LATITUDE = "prefs_latitude";
    public static final String PREFS_LONGITUDE = "prefs_longitude";
    public static final String PREFS_LAST_UPDATE_WEATHER = "pref_last_update_weather";
    public static final String PREFS_DAY_PERIOD = "pref_day_period";

    /**
     * Broadcast by GpsReceiver after each timed location pass.
     */
    public static final String ACTION_ADDRESS_RECEIVED = "weather_action_address_received";
    public static final String INTENT_EXTRA_USE_GPS = "intent_extra_use_gps";
}
