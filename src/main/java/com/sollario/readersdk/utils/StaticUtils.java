package com.sollario.readersdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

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
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
