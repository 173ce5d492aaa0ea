/*
 * Fans out each tracking call to the analytics systems that are switched on. Every public track
 * method passes an event name to track, along with the URL for openUrl and null otherwise. track
 * walks the systems map of the analytics config. For each key that isEnabled maps to a true build
 * flag on the application, it calls the inherited sendEvent with that system's own settings map. A
 * listener given to the constructor is told ready at the end of construction.
 */
package com.sollario.mustachetest.component.helper;

import com.sollario.infinitypro.component.Listeners.Listener_TrackingSystem;
import com.sollario.infinitypro.component.helper.TrackingHandler;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.object.config.AppConfig_Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each tracked view or action to every analytics system of the config's analytics section
 * that the build flags switch on.
 */
public class MixedTrackingHelper extends TrackingHandler {

    protected MustacheApplication mApplication;
    protected AppConfig_Analytics mAnalytics;

    public MixedTrackingHelper(MustacheApplication application, AppConfig_Analytics analytics, Listener_TrackingSystem listener) {
        super(application);
        mApplication = application;
        mAnalytics = analytics;
        if (listener != null) {
            listener.ready();
        }
    }

    /**
     * Config keys are matched case-insensitively, so "GoogleAnalytics" and "googleanalytics" both
     * read mUsesGAnalytics; a key outside the eight listed gives false and that system is skipped.
     */
    protected boolean isEnabled(String system) {
        if ("googleAnalytics".equalsIgnoreCase(system)) return mApplication.mUsesGAnalytics;
        if ("comScore".equalsIgnoreCase(system)) return mApplication.mUsesComScore;
        if ("spring".equalsIgnoreCase(system)) return mApplication.mUsesSpring;
        if ("tealium".equalsIgnoreCase(system)) return mApplication.mUsesTealium;
        if ("facebook".equalsIgnoreCase(system)) return mApplication.mUsesFacebook;
        if ("netMetrix".equalsIgnoreCase(system)) return mApplication.mUsesNetMetrix;
        if ("cxense".equalsIgnoreCase(system)) return mApplication.mUsesCXense;
        if ("atInternet".equalsIgnoreCase(system)) return mApplication.mUsesATInternet;
        return false;
    }

    protected void track(String event, String value) {
        // Without an analytics section or a systems map, nothing is sent.
        if (mAnalytics == null || mAnalytics.mSystems == null) {
            return;
        }
        for (final Map.Entry<String, HashMap<String, String>> system : mAnalytics.mSystems.entrySet()) {
            if (isEnabled(system.getKey())) {
                // Each enabled system gets its own settings map, so with two enabled systems one
                // call sends two events.
                sendEvent(system.getKey(), event, value, system.getValue());
            }
        }
    }

    public void trackViewComments() {
        track("viewComments", null);
    }

    public void trackOpenUrl(String url) {
        track("openUrl", url);
    }

    public void trackViewWeather() {
        track("viewWeather", null);
    }

    public void trackViewDataCaptureForm() {
        track("viewDataCaptureForm", null);
    }

    public void trackViewZonesSelector() {
        track("viewZonesSelector", null);
    }

    public void trackLogin() {
        track("login", null);
    }
}
