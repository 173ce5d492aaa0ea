package com.sollario.mustachetest.component.helper;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Notes when the app's UI goes to the background, so that MustacheApplication.checkLoginStillValid
 * can act once the user comes back.
 */
public class MemoryHandler implements ComponentCallbacks2 {

    /**
     * Set when the UI is hidden; MustacheApplication clears it after its check.
     */
    public boolean isBackground = false;

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
