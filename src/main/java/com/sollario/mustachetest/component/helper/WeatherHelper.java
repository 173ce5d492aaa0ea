package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;

/**
 * Created at start-up when the app shows weather; loadWeather and loadAccuWeather do the work.
 */
public class WeatherHelper {

    public WeatherHelper(MustacheApplication application) {
    }
}
