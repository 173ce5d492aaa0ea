/*
 * Posts analytics events as JSON to the URL in the urls_analytics string resource. sendEvent
 * queues each event on one background thread, so events are built and posted one at a time, in the
 * order they were queued, and never on the calling thread. The worker builds the body and hands it
 * to the static postJson, which InfinityPushSuiteSDK also uses for device registration.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Context;

import com.sollario.infinitypro.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends analytics events, one after another off the main thread, to the analytics URL setting.
 */
public class TrackingHandler {

    /**
     * Read by each queued task when it runs, not when the event is queued.
     */
    protected String mAnalyticsUrl;
    /**
     * Has a single worker, so a slow POST holds back every later event.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    public TrackingHandler(Context context) {
        mAnalyticsUrl = context.getString(R.string.urls_analytics);
    }

    /**
     * One event for one analytics system, with that system's settings.
     */
    public void sendEvent(final String system, final String event, final String value, final Map<String, String> settings) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject body = new JSONObject();
                    body.put("system", system);
                    body.put("event", event);
                    // A null value is sent as an empty string, so the "value" key is always
                    // present; JSONObject.put with null would remove the key.
                    body.put("value", value == null ? "" : value);
                    // The settings map goes in as a nested object, and a null map gives {}.
                    body.put("settings", settings == null ? new JSONObject() : new JSONObject(settings));
                    postJson(mAnalyticsUrl, body);
                } catch (Exception ex) {
                    // A failed event is logged and dropped with no retry, and the executor moves
                    // on to the next task.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * POSTs the JSON body to url; returns the HTTP status.
     */
    public static int postJson(String url, JSONObject body) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written as UTF-8 bytes, to match the charset declared in Content-Type.
            final OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Returns whatever status the server answered, so callers decide what counts as
            // success.
            return connection.getResponseCode();
        } finally {
            // Runs on both success and exception.
            connection.disconnect();
        }
    }
}
