package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;

import java.io.File;

/**
 * Clears the files the app keeps in its cache folder. The config bundle (cacheDir/config), which
 * the templates are read from, and the video placeholder image written at start-up are kept.
 */
public class CacheHelper {

    protected MustacheApplication mApplication;

    public CacheHelper(MustacheApplication application) {
        mApplication = application;
    }

    /**
     * Deletes everything in the cache folder but the config bundle and the video placeholder,
     * then clears the stored preferences through MustacheApplication.clearAppCache.
     */
    public void clearCache() {
        try {
            final File[] files = mApplication.getCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.getName().equals("config") && !file.getName().equals("videoPlaceHolderImage.jpg")) {
                        delete(file);
                    }
                }
            }
            mApplication.clearAppCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void delete(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
