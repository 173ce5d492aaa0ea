/*
 * Holds the fill settings of one menu element: width, colour, position and two left paddings, all
 * as ints. It is Parcelable for transfer between components, and it exposes its values through the
 * IMenuFill getters. Both the Parcel constructor and writeToParcel use the same five-int order.
 * clone gives an independent copy, since every field is a primitive.
 */
package com.sollario.mustachetest.object.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;

public class AppConfig_Fill implements Parcelable, IMenuFill, Cloneable
{
    public int mWidth;
    public int mColour;
    public int mPosition;
    public int mSectionStripPaddingLeft;
    public int mMenuTextPaddingLeft;

    public AppConfig_Fill() {}
    public AppConfig_Fill(int width, int colour, int position, int sectionStripPaddingLeft, int menuTextPaddingLeft)
    {
        mWidth = width;
        mColour = colour;
        mPosition = position;
        mSectionStripPaddingLeft = sectionStripPaddingLeft;
        mMenuTextPaddingLeft = menuTextPaddingLeft;
    }

    /**
     * Reads five ints in the same order writeToParcel writes them. Any added field must go at the
     * same place on both sides.
     */
    protected AppConfig_Fill(Parcel in)
    {
        mWidth = in.readInt();
        mColour = in.readInt();
        mPosition = in.readInt();
        mSectionStripPaddingLeft = in.readInt();
        mMenuTextPaddingLeft = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mWidth);
        dest.writeInt(mColour);
        dest.writeInt(mPosition);
        dest.writeInt(mSectionStripPaddingLeft);
        dest.writeInt(mMenuTextPaddingLeft);
    }


    public static final Creator<AppConfig_Fill> CREATOR = new Creator<AppConfig_Fill>()
    {
        @Override
        public AppConfig_Fill createFromParcel(Parcel in)
        {
            return new AppConfig_Fill(in);
        }

        @Override
        public AppConfig_Fill[] newArray(int size)
        {
            return new AppConfig_Fill[size];
        }
    };

    @Override
    public int getWidth()
    {
        return mWidth;
    }

    @Override
    public int getColor()
    {
        return mColour;
    }

    @Override
    public int getSectionStripPaddingLeft() {
        return mSectionStripPaddingLeft;
    }

    @Override
    public int getMenuTextPaddingLeft() {
        return mMenuTextPaddingLeft;
    }

    /**
     * Returns an empty string, like getIcon below.
     */
    @Override
    public String getPosition()
    {
        return "";
    }

    @Override
    public String getIcon()
    {
        return "";
    }


    /**
     * Object.clone copies the five ints. Because there are no reference fields, the copy shares
     * nothing with the original. The catch branch builds an equal object through the full
     * constructor instead.
     */
    @Override
    public Object clone()
    {
        AppConfig_Fill fill;

        try
        {
            fill = (AppConfig_Fill)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
            fill = new AppConfig_Fill(mWidth,mColour,mPosition,mSectionStripPaddingLeft,mMenuTextPaddingLeft);

        }

        return fill;
    }

}
