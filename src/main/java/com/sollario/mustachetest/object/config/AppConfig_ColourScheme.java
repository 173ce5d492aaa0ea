package com.sollario.mustachetest.object.config;

/**
 * Colours of one section or feed; -1 means unset.
 */
public class AppConfig_ColourScheme {

    public int mBackgroundColour = -1;
}
