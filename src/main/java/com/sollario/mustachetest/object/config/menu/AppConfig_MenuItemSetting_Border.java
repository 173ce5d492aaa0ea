/*
 * Stores the size and colour of a menu item border, which are read through IMenuBorder. It can be
 * copied with clone or sent through an Android Parcel as two ints.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuBorder;

@SuppressWarnings("unused")
public class AppConfig_MenuItemSetting_Border implements Parcelable, IMenuBorder, Cloneable {
    public int mSize;
    public int mColour;

    public AppConfig_MenuItemSetting_Border() {
    }

    public AppConfig_MenuItemSetting_Border(int size, int colour) {
        this.mSize = size;
        this.mColour = colour;
    }

    /**
     * Reads the size and then the colour, the same order writeToParcel writes them, so swapping
     * either side would mix the two values up.
     */
    protected AppConfig_MenuItemSetting_Border(Parcel in) {
        mSize = in.readInt();
        mColour = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild borders, and arrays of them, when unparcelling.
     */
    public static final Creator<AppConfig_MenuItemSetting_Border> CREATOR = new Creator<AppConfig_MenuItemSetting_Border>() {
        @Override
        public AppConfig_MenuItemSetting_Border createFromParcel(Parcel in) {
            return new AppConfig_MenuItemSetting_Border(in);
        }

        @Override
        public AppConfig_MenuItemSetting_Border[] newArray(int size) {
            return new AppConfig_MenuItemSetting_Border[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mSize);
        parcel.writeInt(mColour);
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public int getColor() {
        return mColour;
    }

    @Override
    public Object clone(){
        // Both fields are ints, so the field copy from Object.clone is already a full, independent
        // copy and nothing nested needs cloning.
        AppConfig_MenuItemSetting_Border clone;
        try{
            clone = (AppConfig_MenuItemSetting_Border)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
            clone = new AppConfig_MenuItemSetting_Border(mSize, mColour);
        }
        return clone;
    }
}
