package com.sollario.mustachetest.object.config;

/**
 * The config's weather entry: mType says how it shows ("webview" opens mMeta, a URL).
 */
public class AppConfig_Weather {

    public String mType;
    public String mMeta;
}
