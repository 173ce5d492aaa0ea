package com.sollario.infinitypro.object;

/**
 * The config's push section: the app's key, secret and id at the push registration service.
 */
public class PushSuiteConfig {

    public String mKey;
    public String mSecret;
    public String mAppId;
}
