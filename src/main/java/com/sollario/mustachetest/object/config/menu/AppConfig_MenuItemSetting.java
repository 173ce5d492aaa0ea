/*
 * Describes how a menu item's icon and section header look: the icon name, placeholder, icon size
 * and position, a flag for showing the section header, the section header style and a border. The
 * menu library reads it through IMenuSetting, which returns the nested section header and border
 * as their interface types. clone makes a deep copy of both nested objects so a copied item can
 * restyle them on its own.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuBorder;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuSectionHeader;

@SuppressWarnings("unused")
public class AppConfig_MenuItemSetting implements IMenuSetting, Cloneable {
    public String mIcon;
    public String mPlaceholder;
    public int mIconHeight;
    public int mIconWidth;
    public int mIconPosition;
    public AppConfig_MenuItemSetting_SectionHeader mSectionHeader;
    public AppConfig_MenuItemSetting_Border mBorder;
    public boolean mShowSectionHeader;

    public AppConfig_MenuItemSetting() {
    }

    /**
     * Height comes before width here, though the getters list width first, and the show flag comes
     * before the section header and border objects.
     */
    public AppConfig_MenuItemSetting(String icon, String placeHolder, int iconHeight, int iconWidth, int iconPosition, boolean showSectionHeader, AppConfig_MenuItemSetting_SectionHeader sectionHeader, AppConfig_MenuItemSetting_Border border) {
        this.mIcon = icon;
        this.mPlaceholder = placeHolder;
        this.mIconHeight = iconHeight;
        this.mIconWidth = iconWidth;
        this.mIconPosition = iconPosition;
        this.mShowSectionHeader = showSectionHeader;
        this.mSectionHeader = sectionHeader;
        this.mBorder = border;
    }

    @Override
    public int getIconWidth() {
        return mIconWidth;
    }

    @Override
    public int getIconHeight() {
        return mIconHeight;
    }

    @Override
    public int getIconPosition() {
        return mIconPosition;
    }

    @Override
    public boolean getShowSectionHeader() {
        // Returned as set, whatever the section header field holds, because the two are set
        // separately.
        return mShowSectionHeader;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    @Override
    public String getPlaceHolder() {
        return mPlaceholder;
    }

    @Override
    public IMenuBorder getBorder() {
        return mBorder;
    }

    @Override
    public IMenuSectionHeader getSectionHeader() {
        return mSectionHeader;
    }

    @Override
    public Object clone(){
        AppConfig_MenuItemSetting clone;
        try{
            clone = (AppConfig_MenuItemSetting)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
            clone = new AppConfig_MenuItemSetting(mIcon, mPlaceholder, mIconHeight, mIconWidth, mIconPosition, mShowSectionHeader, mSectionHeader, mBorder);
        }
        // The field copy shares both nested objects, so each non-null one is swapped for its own
        // clone, and nulls stay null.
        if(mSectionHeader != null) {
            clone.mSectionHeader = (AppConfig_MenuItemSetting_SectionHeader) mSectionHeader.clone();
        }
        if(mBorder != null) {
            clone.mBorder = (AppConfig_MenuItemSetting_Border) mBorder.clone();
        }
        return clone;
    }
}
