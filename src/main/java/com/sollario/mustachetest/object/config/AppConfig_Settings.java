/*
 * Holds app-wide settings: menu items, fonts, legal and password URLs, date formats and time zone,
 * layout flags and refresh options. It implements IMenu_Simple, where getItems returns the stored
 * menu item list. The size, colour and opening-side methods always return 0. Fields without an
 * initializer start at Java defaults; only the explicit ones below differ.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;

import java.util.ArrayList;

public class AppConfig_Settings implements IMenu_Simple
{
    public ArrayList<AppConfig_MenuItem>   mMenuItems;
    public String mFont1;
    public String mFont2;
    public String mPrivacyUrl;
    public String mTermsUrl;
    public boolean mTermsPopup;
    public boolean mIsEditionOnlyApp;
    /**
     * mHasHomePage and mShowEditionDownloadPrompt start as true, so they stay on unless a loader
     * turns them off.
     */
    public boolean mHasHomePage = true;
    public boolean mShowEditionDownloadPrompt = true;
    public String mForgottenPasswordUrl;
    public String mShortDateFormat;
    public String mLongDateFormat;
    public String mTimestampDateFormat;
    public int mTimeZone;
    public String mCXsite;
    public boolean mUseConfigTabTextFormatting;

    public boolean  mSwipeIntoArticles = false;
    public boolean  mIsBroadsheet = false;

    public boolean  mEnableForceRefresh = false;
    /**
     * Defaults to 2. The unit is set by whatever code reads this value.
     */
    public int      mForceRefreshInterval  = 2;
    public boolean  mShowPushToken  = false;
    public boolean  mHideShareAndPrintButtons  = false;

    public String   mMissingImageIconAsset;
    public boolean  mHasScroller;
    public String   mDateFormat;
    public String   mDateFormatShort;
    public String   mArticleProgressStyle;

    /**
     * Returns the stored list itself, so callers see later changes and get null if no items were
     * set.
     */
    @Override
    public ArrayList<? extends IMenuItem> getItems()
    {
        return mMenuItems;
    }

    /**
     * Always 0, like getBackgroundColor and getOpensFrom below.
     */
    @Override
    public int getWidth()
    {
        return 0;
    }

    @Override
    public int getBackgroundColor()
    {
        return 0;
    }

    @Override
    public int getOpensFrom()
    {
        return 0;
    }
}
