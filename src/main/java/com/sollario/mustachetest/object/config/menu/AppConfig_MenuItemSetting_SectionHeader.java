/*
 * Holds a menu section header's background colour and font, which are read through
 * IMenuSectionHeader. It can be sent through an Android Parcel and rebuilt by CREATOR, and clone
 * gives a copy with its own font.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.objects.IMenuSectionHeader;
import com.sollario.mustachetest.object.config.AppConfig_Font;

@SuppressWarnings("unused")
public class AppConfig_MenuItemSetting_SectionHeader implements Parcelable, IMenuSectionHeader, Cloneable {
    public int mBackgroundColour;
    public AppConfig_Font mFont;

    public AppConfig_MenuItemSetting_SectionHeader() {
    }

    public AppConfig_MenuItemSetting_SectionHeader(int backgroundColour, AppConfig_Font font) {
        this.mBackgroundColour = backgroundColour;
        this.mFont = font;
    }

    /**
     * Mirrors writeToParcel by reading the int colour first and then the font. The font is read
     * with readValue using the font class's loader, so the stored type can be found.
     */
    protected AppConfig_MenuItemSetting_SectionHeader(Parcel in) {
        mBackgroundColour = in.readInt();
        mFont = (AppConfig_Font) in.readValue(AppConfig_Font.class.getClassLoader());
    }

    public static final Creator<AppConfig_MenuItemSetting_SectionHeader> CREATOR = new Creator<AppConfig_MenuItemSetting_SectionHeader>() {
        @Override
        public AppConfig_MenuItemSetting_SectionHeader createFromParcel(Parcel in) {
            return new AppConfig_MenuItemSetting_SectionHeader(in);
        }

        @Override
        public AppConfig_MenuItemSetting_SectionHeader[] newArray(int size) {
            return new AppConfig_MenuItemSetting_SectionHeader[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mBackgroundColour);
        // writeValue stores a type marker before the value, which lets a null font go through and
        // come back as null.
        parcel.writeValue(mFont);
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public Object clone(){
        AppConfig_MenuItemSetting_SectionHeader clone;
        try{
            clone = (AppConfig_MenuItemSetting_SectionHeader)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
            clone = new AppConfig_MenuItemSetting_SectionHeader(mBackgroundColour, mFont);
        }
        // Object.clone leaves the font shared, so a non-null font is cloned to keep changes to the
        // copy off the original.
        if(mFont != null) {
            clone.mFont = (AppConfig_Font) mFont.clone();
        }
        return clone;
    }
}
