package com.sollario.mustachetest.object.config;

/**
 * A font for the article page: its name, file (relative to cacheDir/config) and size.
 */
public class AppConfig_FontSettingNative {

    public String mFontName;
    public String mFontURL;
    public int mFontSize;
}
