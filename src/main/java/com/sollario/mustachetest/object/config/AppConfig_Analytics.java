package com.sollario.mustachetest.object.config;

import java.util.HashMap;

/**
 * Analytics systems from the config's "analytics" object: system name ("googleAnalytics", "comScore", "cxense", ...)
 * -> that system's settings (name -> value).
 */
public class AppConfig_Analytics {

    public HashMap<String, HashMap<String, String>> mSystems = new HashMap<>();
}
