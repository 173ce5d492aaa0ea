package com.sollario.infinitypro.component.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.infinitypro.R;
import com.sollario.pushsdk.Interfaces;
import com.sollario.pushsdk.PushSDK;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Push opt-in and device registration with the push service (the push registration URL
 * setting). Delivery itself is the device's push service.
 */
public class InfinityPushSuiteSDK {

    private static final String PREFS = "pushSuite";
    private static final String ARGS_ENABLED = "pushEnabled";
    private static final String ARGS_REGISTERED = "registered";

    public static void setUserPreference(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ARGS_ENABLED, enabled).commit();
    }

    public static boolean getUserPreference(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ARGS_ENABLED, false);
    }

    public static boolean isRegistered(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ARGS_REGISTERED, false);
    }

    /**
     * Registers this device for the app when the user has opted in; the answer goes to listener
     * (may be null) on the main thread.
     */
    public static void registerDevice(final Context context, final String operatingSystem, final String key, final String secret,
                                      final String appId, final String udid, final Interfaces.SuccessListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        if (!getUserPreference(appContext)) {
            report(handler, listener, false, PushSDK.mUnsupported);
            return;
        }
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
                    final HttpURLConnection connection = (HttpURLConnection) new URL(registerUrl).openConnection();
                    try {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        final OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                        registered = connection.getResponseCode() == 200;
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ARGS_REGISTERED, registered).commit();
                report(handler, listener, registered, registered ? PushSDK.mRegisterSuccessful : PushSDK.mRegisterFailed);
            }
        }).start();
    }

    private static void report(Handler handler, final Interfaces.SuccessListener listener, final boolean success, final String message) {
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
