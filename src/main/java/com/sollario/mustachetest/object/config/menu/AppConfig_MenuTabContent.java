/*
 * Describes one menu tab (its name, icon, action, tint, type, meta text and list of items) and
 * serves it to the menu library through IMenuTab. It can be sent through an Android Parcel, with a
 * marker byte that tells whether the item list exists, and is rebuilt by CREATOR. clone copies the
 * tab with a new list of cloned items, so edits to the copy's items do not reach the original.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AppConfig_MenuTabContent implements Parcelable, IMenuTab, Cloneable {
    public String mName;
    public String mIcon;
    public String mAction;
    public ArrayList<AppConfig_MenuTabItem> mItems;
    public int mTintColour;
    public String mType;
    public String mMeta;

    public AppConfig_MenuTabContent() {
    }

    public AppConfig_MenuTabContent(String name, String icon, String action, int tintColour, String type, String meta, ArrayList<AppConfig_MenuTabItem> items){
        this.mName = name;
        this.mIcon = icon;
        this.mAction = action;
        this.mTintColour = tintColour;
        this.mType = type;
        this.mMeta = meta;
        this.mItems = items;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them: three strings, the tint
     * int, two more strings, then the list marker.
     */
    protected AppConfig_MenuTabContent(Parcel in) {
        mName = in.readString();
        mIcon = in.readString();
        mAction = in.readString();
        mTintColour = in.readInt();
        mType = in.readString();
        mMeta = in.readString();
        // A marker of 1 means a list follows, and 0 restores a null list, so null and empty lists
        // stay distinct after unparcelling.
        if (in.readByte() == 0x01) {
            mItems = new ArrayList<>();
            in.readList(mItems, AppConfig_MenuTabItem.class.getClassLoader());
        } else {
            mItems = null;
        }
    }

    public static final Creator<AppConfig_MenuTabContent> CREATOR = new Creator<AppConfig_MenuTabContent>() {
        @Override
        public AppConfig_MenuTabContent createFromParcel(Parcel in) {
            return new AppConfig_MenuTabContent(in);
        }

        @Override
        public AppConfig_MenuTabContent[] newArray(int size) {
            return new AppConfig_MenuTabContent[size];
        }
    };

    @Override
    public int getBackgroundColor() {
        // This is always 0, because the class stores no background colour.
        return 0;
    }

    @Override
    public int getTint() {
        return mTintColour;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    @Override
    public String getMeta() {
        return mMeta;
    }

    @Override
    public String getAction() {
        return mAction;
    }

    @Override
    public ArrayList<? extends IMenuItem> getItems() {
        // Returns the live list, not a copy, so callers that change it change this tab.
        return mItems;
    }

    @Override
    public Object clone(){
        AppConfig_MenuTabContent clone;
        try{
            clone = (AppConfig_MenuTabContent)super.clone();
        }catch(CloneNotSupportedException e){
            clone = new AppConfig_MenuTabContent(mName, mIcon, mAction, mTintColour, mType, mMeta, mItems);
        }
        // The field copy still shares the original list, so a new list with each item cloned
        // replaces it, and a null list stays null.
        if(mItems != null) {
            clone.mItems = new ArrayList<>();
            for(AppConfig_MenuTabItem item : mItems)
                clone.mItems.add((AppConfig_MenuTabItem) item.clone());
        }

        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeString(mAction);
        dest.writeInt(mTintColour);
        dest.writeString(mType);
        dest.writeString(mMeta);
        if (mItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mItems);
        }
    }
}
