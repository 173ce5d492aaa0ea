/*
 * Keeps the user's push opt-in as a boolean in private shared preferences. When the user has opted
 * in, registers the device by POSTing its OS, key, secret, app id and udid as JSON to the
 * urls_push_register resource URL. registerDevice checks the preference first, then posts on a new
 * thread through TrackingHandler.postJson. report hands the outcome to the listener through a
 * main-looper Handler. setUserPreference must have stored true before registerDevice does any
 * network work.
 */
package com.sollario.infinitypro.component.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.helper.TrackingHandler;
import com.sollario.pushsdk.Interfaces;
import com.sollario.pushsdk.PushSDK;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Push opt-in and device registration with the push service (the push registration URL
 * setting). Delivery itself is the device's push service.
 */
public class InfinityPushSuiteSDK {

    /**
     * The preference file and key are shared by the setter and the getter, so both must name the
     * same pair.
     */
    private static final String PREFS = "pushSuite";
    private static final String ARGS_ENABLED = "pushEnabled";

    public static void setUserPreference(Context context, boolean enabled) {
        // commit writes to disk before returning, which blocks the calling thread until the write
        // is done.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ARGS_ENABLED, enabled).commit();
    }

    public static boolean getUserPreference(Context context) {
        // Defaults to false, so a user who never chose is treated as not opted in.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ARGS_ENABLED, false);
    }

    /**
     * Registers this device for the app when the user has opted in; the answer goes to listener
     * (may be null) on the main thread.
     */
    public static void registerDevice(final Context context, final String operatingSystem, final String key, final String secret,
                                      final String appId, final String udid, final Interfaces.SuccessListener listener) {
        // The background thread captures only the application context, so an activity passed in is
        // not held while the request runs.
        final Context appContext = context.getApplicationContext();
        // Bound to the main looper whichever thread calls this, so the listener always runs on the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (!getUserPreference(appContext)) {
            // When the user has not opted in, the listener gets failed(PushSDK.mUnsupported),
            // posted rather than called inline, and no request is made.
            report(handler, listener, false, PushSDK.mUnsupported);
            return;
        }
        // The URL is resolved on the calling thread before the worker starts.
        final String registerUrl = appContext.getString(R.string.urls_push_register);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean registered = false;
                try {
                    final JSONObject body = new JSONObject();
                    body.put("os", operatingSystem);
                    body.put("key", key);
                    body.put("secret", secret);
                    body.put("appId", appId);
                    body.put("udid", udid);
                    // Only HTTP 200 counts as registered; 201 or any other status, and any
                    // exception, leave registered false.
                    registered = TrackingHandler.postJson(registerUrl, body) == HttpURLConnection.HTTP_OK;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Each call with a listener ends in exactly one successful or failed callback.
                report(handler, listener, registered, registered ? PushSDK.mRegisterSuccessful : PushSDK.mRegisterFailed);
            }
        }).start();
    }

    private static void report(Handler handler, final Interfaces.SuccessListener listener, final boolean success, final String message) {
        // With no listener, nothing is posted.
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.successful(message);
                } else {
                    listener.failed(message);
                }
            }
        });
    }
}
