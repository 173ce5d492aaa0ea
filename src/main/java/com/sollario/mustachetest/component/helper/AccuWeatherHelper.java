/*
 * Fetches the current temperature for each location delivered to mLocationListener and broadcasts
 * the result, or any error, to mListeners on the main thread. init has to run first: it reads the
 * weather URL from resources and creates mLocationListener, which stays null until then. Each
 * location starts its own background download. Success and failure both reach the listeners
 * through mHandler, so listeners are always called on the UI thread, whichever thread produced the
 * result.
 */
package com.sollario.mustachetest.component.helper;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Asks the weather service (the weather URL setting) for the current temperature at each
 * location mLocationListener receives, and hands it to mListeners on the main thread.
 */
public class AccuWeatherHelper {

    /**
     * Each notification loops over a copy of this list, so a listener can add or remove itself
     * during its callback without a ConcurrentModificationException.
     */
    public ArrayList<OnEventListener<Accuweather_Temperature>> mListeners = new ArrayList<OnEventListener<Accuweather_Temperature>>();
    public OnEventListener<Location> mLocationListener;

    protected MustacheApplication mApplication;
    protected String mWeatherUrl;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread even when they are posted
     * from the download thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public AccuWeatherHelper(MustacheApplication application) {
        mApplication = application;
    }

    public void init() {
        mWeatherUrl = mApplication.getString(R.string.urls_weather);
        mLocationListener = new OnEventListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Nothing de-duplicates requests: two locations in quick succession start two
                // downloads, and each one notifies the listeners.
                downloadTemperature(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onFailure(Exception e) {
                // A location failure goes to the same listeners as a weather failure.
                notifyFailure(e);
            }
        };
    }

    protected void downloadTemperature(final double latitude, final double longitude) {
        // The download blocks, so it runs on a new thread rather than on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locale.US keeps a dot as the decimal separator, and %.4f rounds to four
                    // places. For example, lat 51.507351 and lon -0.127758 become
                    // "?lat=51.5074&lon=-0.1278".
                    final JSONObject json = new JSONObject(SectionsHandler.downloadString(String.format(Locale.US, "%s?lat=%.4f&lon=%.4f", mWeatherUrl, latitude, longitude)));
                    final Accuweather_Temperature temperature = new Accuweather_Temperature();
                    // getDouble throws when "temperature" is missing or not numeric, which ends in
                    // the failure path. The optString fields become "" when they are absent.
                    temperature.mValue = json.getDouble("temperature");
                    temperature.mUnit = json.optString("unit");
                    temperature.mWeatherText = json.optString("text");
                    temperature.mLocationName = json.optString("location");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (final OnEventListener<Accuweather_Temperature> listener : new ArrayList<OnEventListener<Accuweather_Temperature>>(mListeners)) {
                                listener.onSuccess(temperature);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Network, parsing and JSON errors all end here and are reported as a failure.
                    notifyFailure(ex);
                }
            }
        }).start();
    }

    protected void notifyFailure(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final OnEventListener<Accuweather_Temperature> listener : new ArrayList<OnEventListener<Accuweather_Temperature>>(mListeners)) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
