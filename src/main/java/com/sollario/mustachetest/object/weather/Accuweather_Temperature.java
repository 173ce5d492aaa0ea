package com.sollario.mustachetest.object.weather;

/**
 * The current temperature at a place, as the weather service reports it.
 */
public class Accuweather_Temperature {

    public double mValue;
    public String mUnit;
    public String mWeatherText;
    public String mLocationName;
}
