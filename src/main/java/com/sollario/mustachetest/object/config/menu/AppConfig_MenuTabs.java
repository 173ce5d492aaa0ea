/*
 * Holds menu-tab settings (two colours, a list of tabs and a font) and exposes them through the
 * IMenuTabsConfig getters. clone makes a copy in which the tab list and the font are replaced by
 * clones.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenuTabsConfig;
import com.sollario.mustachetest.object.config.AppConfig_Font;

import java.util.ArrayList;

public class AppConfig_MenuTabs implements IMenuTabsConfig, Cloneable {
    public int mBackgroundColour;
    public int mSelectedBackgroundColour;
    /**
     * getTabs returns this same list, so callers who change it change this config.
     */
    public ArrayList<AppConfig_MenuTabContent> mTabs;
    public AppConfig_Font mFont;

    public AppConfig_MenuTabs() {
    }

    public AppConfig_MenuTabs(int backgroundColour, int selectedBackgroundColour, ArrayList<AppConfig_MenuTabContent> tabs, AppConfig_Font font) {
        mBackgroundColour = backgroundColour;
        mSelectedBackgroundColour = selectedBackgroundColour;
        mTabs = tabs;
        mFont = font;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getSelectedBackgroundColor() {
        return mSelectedBackgroundColour;
    }

    @Override
    public ArrayList<? extends IMenuTab> getTabs() {
        return mTabs;
    }
    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public Object clone() {
        AppConfig_MenuTabs tabs;
        try {
            tabs = (AppConfig_MenuTabs) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Fallback builds a copy through the constructor, sharing the list and font until the
            // steps below replace them.
            tabs = new AppConfig_MenuTabs(mBackgroundColour,mSelectedBackgroundColour,mTabs,mFont);
        }

        // super.clone copies only references, so without this the copy would share the original
        // list; a null list stays null.
        if (mTabs != null) {
            tabs.mTabs = new ArrayList<>();
            for (AppConfig_MenuTabContent currentTab : mTabs) {
                tabs.mTabs.add((AppConfig_MenuTabContent) currentTab.clone());
            }
        }

        // Replaces the font reference shared by super.clone with a clone; a null font stays null.
        if (mFont != null) {
            tabs.mFont = (AppConfig_Font) mFont.clone();
        }

        return tabs;
    }
}
