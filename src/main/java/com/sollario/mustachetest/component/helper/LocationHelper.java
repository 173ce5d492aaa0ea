/*
 * Gets one device location and broadcasts it, or a failure, to mListeners on the main thread.
 * init(activity) first checks the location permissions and requests them if neither is granted. It
 * then takes the newest last-known fix from the enabled providers. Failing that, it asks the
 * network provider, or else GPS, for a single update. Every outcome is posted through mHandler, so
 * listeners added before the posted callback runs still hear it.
 */
package com.sollario.mustachetest.component.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.OnEventListener;

import java.util.ArrayList;

/**
 * The device's location from LocationManager: the last known fix, else the next one. Without the
 * location permission it asks for it and reports the failure.
 */
public class LocationHelper {

    /**
     * Each notification iterates over a copy, so a listener may unregister itself while being
     * called.
     */
    public ArrayList<OnEventListener<Location>> mListeners = new ArrayList<OnEventListener<Location>>();

    protected MustacheApplication mApplication;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public LocationHelper(MustacheApplication application) {
        mApplication = application;
    }

    /**
     * An Activity is required because requesting a permission needs one.
     */
    public void init(Activity activity) {
        try {
            // The check goes ahead when either coarse or fine location is granted, and fails only
            // when both are denied.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The activity's permission-result callback receives 191 as the request code. init
                // does not wait for the user's answer, so it has to be called again after a grant.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 191);
                notifyFailure(new SecurityException("No location permission"));
                return;
            }
            final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked. The newest fix wins: with a GPS fix at time 1000
            // and a network fix at 5000, the network fix is used.
            for (final String provider : locationManager.getProviders(true)) {
                final Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            // The fix's age is not checked, so an old last-known location is reported as it is.
            if (best != null) {
                notifyLocation(best);
                return;
            }
            // The network provider is preferred over GPS, and no other provider is considered.
            final String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                notifyFailure(new IllegalStateException("No location provider is enabled"));
                return;
            }
            // Delivers exactly one update, on the main looper. If no fix ever arrives, the
            // listeners are never called.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    notifyLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Catches provider and system-service errors, such as a SecurityException thrown by
            // the LocationManager calls.
            notifyFailure(ex);
        }
    }

    // Posted, so that listeners added right after init hear the answer too.
    protected void notifyLocation(final Location location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final OnEventListener<Location> listener : new ArrayList<OnEventListener<Location>>(mListeners)) {
                    listener.onSuccess(location);
                }
            }
        });
    }

    protected void notifyFailure(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final OnEventListener<Location> listener : new ArrayList<OnEventListener<Location>>(mListeners)) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
