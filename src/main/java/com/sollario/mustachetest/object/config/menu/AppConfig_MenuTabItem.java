/*
 * Holds one entry in a menu tab: its type, height, colours, action, text, URL, three meta strings,
 * item id, font, fill, presentation style, a setting object and free-form bonus data. The menu
 * library reads it through IMenuItem, and it moves between Android components through a Parcel and
 * is rebuilt by CREATOR. There are two ways to copy it: the copy constructor shares every nested
 * object, while clone gives the copy its own setting, font and fill.
 */
package com.sollario.mustachetest.object.config.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.mustachetest.object.config.AppConfig_Fill;
import com.sollario.mustachetest.object.config.AppConfig_Font;

@SuppressWarnings("unused")
public class AppConfig_MenuTabItem implements Parcelable, IMenuItem, Cloneable {
    public String mType;
    public int mHeight;
    public int mBackgroundColour;

    public int mKeylineColour;

    public String mAction;
    public String mText;
    public String mMeta;
    public String mMeta2;
    public String mMeta3;
    public String mUrl;

    public int mItemId;
    public AppConfig_Font mFont;
    public AppConfig_Fill mFill;
    public String mPresentationStyle;

    /**
     * This can be any object. It is copied by reference in clone and the copy constructor, and
     * goes through the Parcel with writeValue, so its type has to be one that Parcel.writeValue
     * supports, or writing fails.
     */
    public Object mBonusData;

    public AppConfig_MenuItemSetting mSetting;

    public AppConfig_MenuTabItem() {
    }

    /**
     * Makes a shallow copy: strings and ints are copied, but setting, font, fill and bonus data
     * are the same objects as in the source item, so changing one affects both. Passing null
     * throws NullPointerException.
     */
    public AppConfig_MenuTabItem(AppConfig_MenuTabItem item) {
        this.mType = item.mType;
        this.mHeight = item.mHeight;
        this.mBackgroundColour = item.mBackgroundColour;
        this.mAction = item.mAction;
        this.mText = item.mText;
        this.mUrl = item.mUrl;
        this.mMeta = item.mMeta;
        this.mMeta2 = item.mMeta2;
        this.mMeta3 = item.mMeta3;
        this.mSetting = item.mSetting;
        this.mFont = item.mFont;
        this.mFill = item.mFill;
        this.mPresentationStyle = item.mPresentationStyle;
        this.mBonusData = item.mBonusData;
        this.mKeylineColour = item.mKeylineColour;
        this.mItemId = item.mItemId;
    }

    /**
     * Parameter order differs from the Parcel order, since the URL comes right after the text here
     * but after the three meta strings in the Parcel.
     */
    public AppConfig_MenuTabItem(
            String type,
            int height,
            int backgroundColor,
            String action,
            String text,
            String url,
            String meta1,
            String meta2,
            String meta3,
            AppConfig_MenuItemSetting setting,
            AppConfig_Font font,
            AppConfig_Fill fill,
            String presentationStyle,
            Object bonusData,
            int keyLineColour,
            int itemId){
        this.mType = type;
        this.mHeight = height;
        this.mBackgroundColour = backgroundColor;
        this.mAction = action;
        this.mText = text;
        this.mUrl = url;
        this.mMeta = meta1;
        this.mMeta2 = meta2;
        this.mMeta3 = meta3;
        this.mSetting = setting;
        this.mFont = font;
        this.mFill = fill;
        this.mPresentationStyle = presentationStyle;
        this.mBonusData = bonusData;
        this.mKeylineColour = keyLineColour;
        this.mItemId = itemId;
    }

    /**
     * Reads fields in the order writeToParcel writes them. Adding or moving a field on one side
     * needs the same change on the other, or every later value is read wrongly.
     */
    protected AppConfig_MenuTabItem(Parcel in) {
        mType = in.readString();
        mHeight = in.readInt();
        mBackgroundColour = in.readInt();
        mAction = in.readString();
        mText = in.readString();
        mMeta = in.readString();
        mMeta2 = in.readString();
        mMeta3 = in.readString();
        mUrl = in.readString();
        // Nested objects come back through readValue, which reads the type marker written by
        // writeValue and returns null when null was written.
        mSetting = (AppConfig_MenuItemSetting) in.readValue(AppConfig_MenuItemSetting.class.getClassLoader());
        mFont = (AppConfig_Font) in.readValue(AppConfig_Font.class.getClassLoader());
        mFill = (AppConfig_Fill) in.readValue(AppConfig_Fill.class.getClassLoader());
        mPresentationStyle = in.readString();
        mBonusData = in.readValue(Object.class.getClassLoader());
        mKeylineColour = in.readInt();
        mItemId = in.readInt();
    }

    public static final Creator<AppConfig_MenuTabItem> CREATOR = new Creator<AppConfig_MenuTabItem>() {
        @Override
        public AppConfig_MenuTabItem createFromParcel(Parcel in) {
            return new AppConfig_MenuTabItem(in);
        }

        @Override
        public AppConfig_MenuTabItem[] newArray(int size) {
            return new AppConfig_MenuTabItem[size];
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
        // Packs the three meta strings into a fresh array on each call, in the order meta, meta2,
        // meta3. Null entries stay null, and edits to the array do not change the fields.
        return new String[]{mMeta, mMeta2, mMeta3};
    }

    @Override
    public int[] getExtraColors() {
        // The class keeps no extra colours, so it returns an empty array rather than null.
        return new int[0];
    }

    @Override
    public int getItemId() {
        return this.mItemId;
    }

    @Override
    public Object clone(){
        AppConfig_MenuTabItem clone;
        try{
            // Object.clone copies every field by reference, so the nested objects below are still
            // shared at this point.
            clone = (AppConfig_MenuTabItem)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
            clone = new AppConfig_MenuTabItem(mType,
                    mHeight,
                    mBackgroundColour,
                    mAction,
                    mText,
                    mUrl,
                    mMeta,
                    mMeta2,
                    mMeta3,
                    mSetting,
                    mFont,
                    mFill,
                    mPresentationStyle,
                    mBonusData,
                    mKeylineColour,
                    mItemId);
        }

        // Setting, font and fill are each replaced with their own clones when present, while bonus
        // data is left shared with the original.
        if(mSetting != null) {
            clone.mSetting = (AppConfig_MenuItemSetting) mSetting.clone();
        }

        if(mFont != null){
            clone.mFont = (AppConfig_Font)mFont.clone();
        }

        if(mFill != null){
            clone.mFill = (AppConfig_Fill)mFill.clone();
        }

        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeInt(mHeight);
        dest.writeInt(mBackgroundColour);
        dest.writeString(mAction);
        dest.writeString(mText);
        dest.writeString(mMeta);
        dest.writeString(mMeta2);
        dest.writeString(mMeta3);
        dest.writeString(mUrl);
        dest.writeValue(mSetting);
        dest.writeValue(mFont);
        dest.writeValue(mFill);
        dest.writeString(mPresentationStyle);
        // Bonus data is written after the presentation style and before the keyline colour,
        // matching where the Parcel constructor reads it.
        dest.writeValue(mBonusData);
        dest.writeInt(mKeylineColour);
        dest.writeInt(mItemId);
    }
}
