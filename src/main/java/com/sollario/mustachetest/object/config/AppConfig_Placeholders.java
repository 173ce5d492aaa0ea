/*
 * Maps a placeholder key to its portrait and landscape image URLs.
 */
package com.sollario.mustachetest.object.config;

import java.util.HashMap;

/**
 * Placeholder images by key.
 */
public class AppConfig_Placeholders {

    public HashMap<String, AppConfig_Placeholder> mImages = new HashMap<>();
}
