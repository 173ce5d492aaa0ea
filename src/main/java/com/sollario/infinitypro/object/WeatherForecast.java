package com.sollario.infinitypro.object;

/**
 * One forecast of the weather feed handed to Listeners.Listener_Weather.
 */
public class WeatherForecast {
}
