package com.sollario.mustachetest.object.config;

/**
 * A font size given to an article template: mPlaceholder is the template variable, mSize its size in pt.
 */
public class AppConfig_FontSetting {

    public String mPlaceholder;
    public int mSize;
}
