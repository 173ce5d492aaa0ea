package com.sollario.infinitypro.object.config;

import android.os.Parcel;

import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;

/**
 * One item of the settings menu: a menu item as the tabs hold them. Handed to the settings screen
 * as the "selectedSetting" extra.
 */
public class AppConfig_MenuItem extends AppConfig_MenuTabItem {

    public AppConfig_MenuItem() {
    }

    protected AppConfig_MenuItem(Parcel in) {
        super(in);
    }

    public static final Creator<AppConfig_MenuItem> CREATOR = new Creator<AppConfig_MenuItem>() {
        @Override
        public AppConfig_MenuItem createFromParcel(Parcel in) {
            return new AppConfig_MenuItem(in);
        }

        @Override
        public AppConfig_MenuItem[] newArray(int size) {
            return new AppConfig_MenuItem[size];
        }
    };
}
