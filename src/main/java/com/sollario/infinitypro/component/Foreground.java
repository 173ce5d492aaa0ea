package com.sollario.infinitypro.component;

import android.app.Application;

/**
 * Foreground tracking of the app's activities. Nothing in the app asks yet whether it is on
 * screen, so init records nothing.
 */
public class Foreground {

    public static void init(Application application) {
    }
}
