package com.sollario.mustachetest.component.helper;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Asks the weather service (the weather URL setting) for the current temperature at each
 * location mLocationListener receives, and hands it to mListeners on the main thread.
 */
public class AccuWeatherHelper {

    public ArrayList<OnEventListener<Accuweather_Temperature>> mListeners = new ArrayList<OnEventListener<Accuweather_Temperature>>();
    public OnEventListener<Location> mLocationListener;

    protected MustacheApplication mApplication;
    protected String mWeatherUrl;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public AccuWeatherHelper(MustacheApplication application) {
        mApplication = application;
    }

    public void init() {
        mWeatherUrl = mApplication.getString(R.string.urls_weather);
        mLocationListener = new OnEventListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                downloadTemperature(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onFailure(Exception e) {
                notifyFailure(e);
            }
        };
    }

    protected void downloadTemperature(final double latitude, final double longitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url = new URL(String.format(Locale.US, "%s?lat=%.4f&lon=%.4f", mWeatherUrl, latitude, longitude));
                    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        if (connection.getResponseCode() != 200) {
                            throw new Exception("Weather service answered " + connection.getResponseCode());
                        }
                        final JSONObject json = new JSONObject(read(connection.getInputStream()));
                        final Accuweather_Temperature temperature = new Accuweather_Temperature();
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
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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

    private static String read(InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
