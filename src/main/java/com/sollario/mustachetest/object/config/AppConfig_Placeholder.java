package com.sollario.mustachetest.object.config;

/**
 * One placeholder image, per orientation.
 */
public class AppConfig_Placeholder {

    public String mPortraitImageURL;
    public String mLandscapeImageURL;
}
