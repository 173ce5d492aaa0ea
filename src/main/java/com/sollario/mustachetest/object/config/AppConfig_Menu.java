/*
 * Combines menu dimensions, background colour, opening side, style and type with a tabs config and
 * a header config, and exposes them through IMenu_Complex. clone gives a copy whose tabs and
 * header are cloned too, so changes to the copy's tabs or header do not reach the original. The
 * string fields stay shared, which is safe because strings are immutable.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTabsConfig;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;

//Combination of Header and TabsConfig
public class AppConfig_Menu implements IMenu_Complex, Cloneable
{
    public int                      mWidth;
    public int                      mBackgroundColour;
    public AppConfig_MenuTabs       mTabs;
    public AppConfig_MenuHeader     mHeader;
    public String                   mStyleMenu;
    public String               	mType;
    public int               	    mOpenFrom;

    public AppConfig_Menu(){}
    public AppConfig_Menu(int width, int backgroundColour, AppConfig_MenuTabs tabs, AppConfig_MenuHeader header, String styleMenu, String type, int openFrom)
    {
        mWidth = width;
        mBackgroundColour = backgroundColour;
        mTabs = tabs;
        mHeader = header;
        mStyleMenu = styleMenu;
        mType = type;
        mOpenFrom = openFrom;
    }

    @Override
    public IMenuTabsConfig getTabsConfig() { return mTabs; }
    @Override
    public IMenuHeader getHeader() { return mHeader; }
    @Override
    public int getWidth() { return mWidth; }
    @Override
    public int getBackgroundColor() { return mBackgroundColour; }

    @Override
    public int getOpensFrom()
    {
        return mOpenFrom;
    }

    /**
     * First a shallow copy is made, through Object.clone or the full constructor, so both menus
     * point at the same tabs and header objects. The two blocks below then replace those with
     * their own clones. A null tabs or header stays null in the copy.
     */
    @Override
    public Object clone()
    {
        AppConfig_Menu menu;

        try
        {
            menu = (AppConfig_Menu)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
            menu = new AppConfig_Menu(mWidth,mBackgroundColour,mTabs,mHeader,mStyleMenu,mType,mOpenFrom);
        }

        if(mTabs != null)
            menu.mTabs = (AppConfig_MenuTabs)mTabs.clone();

        if(mHeader != null)
            menu.mHeader = (AppConfig_MenuHeader)mHeader.clone();


        return menu;
    }
}
