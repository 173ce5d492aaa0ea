package com.sollario.infinitypro.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether any of the app's activities is on screen, from the activity lifecycle.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;
    private Application mApplication;
    private int mStarted = 0;

    /**
     * Registers the tracker once per application; later calls return the same tracker.
     */
    public static Foreground init(Application application) {
        if (instance == null || instance.mApplication != application) {
            instance = new Foreground();
            instance.mApplication = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return mStarted > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStarted > 0) {
            mStarted--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
