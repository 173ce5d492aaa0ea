/*
 * Gathers the configuration of the mixed reader: navigation and cover options, colours and fonts,
 * header and front-page images, download and archive rules, publications, zones, supplements,
 * encryption and page memory. Most of these are plain public fields set from outside. The
 * IMenu_Complex methods forward to the nested mMenu, so the reader can act as a menu config
 * directly.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTabsConfig;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.infinitypro.object.config.AppConfig_Publication;

import java.util.ArrayList;

//Mixed Reader config, combines Menu, Publications Zones and Supplements.
public class AppConfig_Mixed_Reader implements IMenu_Complex
{
    //Reader
    public boolean                                  mCollapsibleNavBar;
    public boolean                                  mUsesCustomFrontCoverLabel;

    //Colours
    public int                                      menuColor;
    public String                                   menuFont;
    public int                                      menuTextColor;
    public int                                      splashTextColor;

    //Menu
    public AppConfig_Menu                           mMenu;

    //Header
    public int                                      headerColor;
    public String                                   headerFont;
    public String                                   headerImageURL;

    //FrontPage
    public String                                   frontPageBackgroundImageLandscapeURL;
    public String                                   frontPageBackgroundImagePortraitURL;

    //Downloads
    public boolean                                        mAutoDownload;
    /**
     * Chooses how often a download prompt applies, using the ReaderDownloadPrompt values NEVER,
     * ONCE or ALWAYS.
     */
    public AppConfig_Mixed_Reader.ReaderDownloadPrompt  mDownloadPromptFrequency;
    public int                                          mArchiveLimit;
    public int                                          mArchiveLimitInMonths;

    //Publication
    public ArrayList<AppConfig_Publication>         mPublications;
    public ArrayList<AppConfig_Zone>                mZones;
    public ArrayList<String>                        supplements;

    //Extras
    public boolean                                  mEncrypted;
    public boolean                                  mRememberLastPage;

    /**
     * Returns null when no menu is set, rather than failing. getHeader works the same way.
     */
    @Override
    public IMenuTabsConfig getTabsConfig()
    {
        return mMenu != null ? mMenu.getTabsConfig() : null;
    }

    @Override
    public IMenuHeader getHeader()
    {
        return mMenu != null ? mMenu.getHeader() : null;
    }

    /**
     * Unlike the two getters above, this one and the two below call mMenu directly, so they need
     * mMenu to be set first.
     */
    @Override
    public int getWidth()
    {
        return mMenu.getWidth();
    }

    @Override
    public int getBackgroundColor()
    {
        return mMenu.getBackgroundColor();
    }

    @Override
    public int getOpensFrom()
    {
        return mMenu.getOpensFrom();
    }

    public enum ReaderDownloadPrompt
    {
        NEVER,
        ONCE,
        ALWAYS
    }
}
