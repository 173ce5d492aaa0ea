package com.sollario.mustachetest.object.config;

/**
 * One Mustache template design: its html is cacheDir/config/&lt;mDesignId&gt;/&lt;mDesignId&gt;.html.
 */
public class AppConfig_FlatPlan {

    public String mDesignId;
}
