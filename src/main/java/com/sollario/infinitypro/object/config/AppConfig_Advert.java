package com.sollario.infinitypro.object.config;

/**
 * One advert slot of the config, looked up by type and position.
 */
public class AppConfig_Advert {
    public String mUnitId;
}
