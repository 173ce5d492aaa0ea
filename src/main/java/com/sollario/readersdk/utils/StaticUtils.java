package com.sollario.readersdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

/**
 * Small static helpers shared by the reader and the app: connectivity, device id, screen density
 * and reading a file into a string.
 */
public class StaticUtils {

    /**
     * True when the device has an active network connection.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The device's unique id (Settings.Secure.ANDROID_ID), used to register for push.
     */
    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static float getScreenDensityScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads the file at path as UTF-8 text. Returns null if it cannot be read.
     */
    public static String loadFileAsString(Context context, String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
