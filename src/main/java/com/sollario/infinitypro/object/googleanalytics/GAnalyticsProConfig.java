package com.sollario.infinitypro.object.googleanalytics;

/**
 * Google Analytics settings handed to Listeners.Listener_GoogleAnalytics.
 */
public class GAnalyticsProConfig {
}
