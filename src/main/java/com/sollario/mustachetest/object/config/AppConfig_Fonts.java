package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

/**
 * The article fonts: either the template placeholders with their sizes, or the native header/other fonts.
 */
public class AppConfig_Fonts {

    public ArrayList<AppConfig_FontSetting> mArticleFonts;
    public AppConfig_FontSettingNative mHeaderFonts;
    public AppConfig_FontSettingNative mOtherFonts;
}
