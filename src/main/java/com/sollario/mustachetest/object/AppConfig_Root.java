/*
 * Holds the parsed app configuration as plain public fields with no logic. Each field carries one
 * section of the config, and the three maps look up colour schemes, template designs and adverts
 * by name.
 */
package com.sollario.mustachetest.object;

import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.mustachetest.object.config.AppConfig_Analytics;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;
import com.sollario.mustachetest.object.config.AppConfig_Placeholders;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The parsed app config (Parser_Config fills it from the config bundle).
 */
public class AppConfig_Root {

    /**
     * None of these fields has an initializer, so each one stays null until something assigns it,
     * and a reader must handle a section that was never set.
     */
    public AppConfig_Settings mSettings;
    public AppConfig_Menu mMenu;
    public AppConfig_Mixed_Reader mReader;
    public AppConfig_Subscriptions mSubscriptions;
    public AppConfig_Weather mWeather;
    public PushSuiteConfig mPush;
    public AppConfig_Analytics mAnalytics;
    public AppConfig_Fonts mFonts;
    public AppConfig_Placeholders mPlaceholders;

    /** colour scheme per section/feed name */
    public HashMap<String, AppConfig_ColourScheme> mColourScheme;

    /** content type ("Home", "SectionArticles", ...) -> config name (or "Default") -> template designs */
    public HashMap<String, HashMap<String, ArrayList<AppConfig_FlatPlan>>> mFlatplans;

    /** advert type -> position -> advert */
    public HashMap<String, HashMap<String, AppConfig_Advert>> mAdvertising;
}
