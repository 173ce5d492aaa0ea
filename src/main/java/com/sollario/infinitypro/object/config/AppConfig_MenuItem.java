package com.sollario.infinitypro.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

/**
 * One item of the settings menu: its type, action, text and look. Handed to the settings screen
 * as the "selectedSetting" extra.
 */
public class AppConfig_MenuItem implements Parcelable, IMenuItem {
    public String mType;
    public int mHeight;
    public int mBackgroundColour;
    public String mAction;
    public String mText;
    public String mUrl;
    public String mMeta;
    public String mMeta2;
    public String mMeta3;
    public IMenuFill mFill;
    public IMenuFont mFont;
    public IMenuSetting mSetting;
    public String mPresentationStyle;
    public int mItemId;

    public AppConfig_MenuItem() {
    }

    /**
     * Reads in the order writeToParcel writes. Fill, font and setting come back only when their
     * objects were parcelable.
     */
    protected AppConfig_MenuItem(Parcel in) {
        mType = in.readString();
        mHeight = in.readInt();
        mBackgroundColour = in.readInt();
        mAction = in.readString();
        mText = in.readString();
        mUrl = in.readString();
        mMeta = in.readString();
        mMeta2 = in.readString();
        mMeta3 = in.readString();
        mFill = (IMenuFill) in.readValue(getClass().getClassLoader());
        mFont = (IMenuFont) in.readValue(getClass().getClassLoader());
        mSetting = (IMenuSetting) in.readValue(getClass().getClassLoader());
        mPresentationStyle = in.readString();
        mItemId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeInt(mHeight);
        dest.writeInt(mBackgroundColour);
        dest.writeString(mAction);
        dest.writeString(mText);
        dest.writeString(mUrl);
        dest.writeString(mMeta);
        dest.writeString(mMeta2);
        dest.writeString(mMeta3);
        dest.writeValue(mFill instanceof Parcelable ? mFill : null);
        dest.writeValue(mFont instanceof Parcelable ? mFont : null);
        dest.writeValue(mSetting instanceof Parcelable ? mSetting : null);
        dest.writeString(mPresentationStyle);
        dest.writeInt(mItemId);
    }

    @Override
    public int describeContents() {
        return 0;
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

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getAction() {
        return mAction;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public IMenuFill getFill() {
        return mFill;
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public IMenuSetting getSetting() {
        return mSetting;
    }

    @Override
    public String getPresentationStyle() {
        return mPresentationStyle;
    }

    @Override
    public String[] getMeta() {
        return new String[]{mMeta, mMeta2, mMeta3};
    }

    @Override
    public int[] getExtraColors() {
        return new int[0];
    }

    @Override
    public int getItemId() {
        return mItemId;
    }
}
