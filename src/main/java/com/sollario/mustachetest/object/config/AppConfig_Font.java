/*
 * Describes the font of a menu item's text (colour, size and font name) for the IMenuFont
 * interface. It is Parcelable, with the constructor and writeToParcel both using the order colour,
 * size, name. clone makes a field-by-field copy.
 */
package com.sollario.mustachetest.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

//Text section of Menu Item
public class AppConfig_Font implements Parcelable, IMenuFont, Cloneable
{
    public String       mName;
    public int          mColour;
    public int          mSize;


    public AppConfig_Font() {}
    public AppConfig_Font(int colour, int size, String name)
    {
        mColour = colour;
        mSize = size;
        mName = name;
    }
    /**
     * Must read int, int, string, matching writeToParcel below, or the values shift into the wrong
     * fields.
     */
    protected AppConfig_Font(Parcel in)
    {
        mColour = in.readInt();
        mSize = in.readInt();
        mName = in.readString();
    }


    @Override
    public int describeContents() {return 0;}
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mColour);
        dest.writeInt(mSize);
        dest.writeString(mName);
    }

    @Override
    public int getColor() {return mColour;}
    @Override
    public int getSize() {return mSize;}
    @Override
    public String getName() {return mName;}

    public static final Creator<AppConfig_Font> CREATOR = new Creator<AppConfig_Font>()
    {
        @Override
        public AppConfig_Font createFromParcel(Parcel in)
        {
            return new AppConfig_Font(in);
        }
        @Override
        public AppConfig_Font[] newArray(int size)
        {
            return new AppConfig_Font[size];
        }
    };

    /**
     * A shallow copy. mName is shared between the copies, which is harmless because Java strings
     * are immutable. The fallback path rebuilds the font with the same three values.
     */
    @Override
    public Object clone()
    {
        AppConfig_Font font;

        try
        {
            font = (AppConfig_Font)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            font = new AppConfig_Font(mColour,mSize,mName);
        }

        return font;
    }
}
