package com.sollario.infinitypro.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the section lists.
 */
public class ProStaticUtils {

    private static final long HOUR = 60L * 60L * 1000L;

    /**
     * Turns an article's LastUpdated time ("yyyy-MM-dd'T'HH:mm:ss", local time) into display text:
     * "x hours ago" (or "x minutes ago") for times within the last day when useXhoursAgo is set,
     * otherwise the date and time. Text that does not parse is returned as it is; null gives "".
     */
    public static String convertLastUpdated(String lastUpdated, boolean useXhoursAgo) {
        if (TextUtils.isEmpty(lastUpdated)) {
            return "";
        }
        final Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(lastUpdated);
        } catch (ParseException ex) {
            return lastUpdated;
        }
        final long age = System.currentTimeMillis() - date.getTime();
        if (useXhoursAgo && age >= 0 && age < 24 * HOUR) {
            final long hours = age / HOUR;
            if (hours == 0) {
                final long minutes = age / (60L * 1000L);
                return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
            }
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(date);
    }
}
