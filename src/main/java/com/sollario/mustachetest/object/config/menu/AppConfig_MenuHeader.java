/*
 * Holds the settings for a menu header, such as position, colours, height, text, image, tint, a
 * font and a close control, and hands them to the menu library through the IMenuHeader getters.
 * The fields are public, so config code can fill them directly or through the full constructor.
 * clone gives a copy whose close control and font are separate objects, so changing the copy's
 * nested settings leaves the original untouched.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.mustachetest.object.config.AppConfig_Font;

@SuppressWarnings("unused")
public class AppConfig_MenuHeader implements IMenuHeader, Cloneable {
    public int mPosition;
    public int mKeyLineColour;
    public int mBackgroundColour;
    public int mHeight;
    public String mText;
    public AppConfig_Font mFont;
    public AppConfig_MenuHeader_Close mClose;
    public int mTint;
    public String mImage;

    public AppConfig_MenuHeader() {
    }

    /**
     * Arguments come in a different order from the field declarations, with the background colour
     * first and the image last.
     */
    public AppConfig_MenuHeader(int mBackgroundColour, String mText, AppConfig_MenuHeader_Close mClose, AppConfig_Font mFont, int mHeight, int mPosition, int mKeyLineColour, int mTint, String image) {
        this.mBackgroundColour = mBackgroundColour;
        this.mText = mText;
        this.mClose = mClose;
        this.mFont = mFont;
        this.mHeight = mHeight;
        this.mPosition = mPosition;
        this.mKeyLineColour = mKeyLineColour;
        this.mTint = mTint;
        this.mImage = image;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public IMenuClose getClose() {
        return mClose;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    @Override
    public int getTint() {
        return mTint;
    }

    @Override
    public Object clone() {
        AppConfig_MenuHeader clone;
        try {
            // Object.clone copies every field as is, so at this point the close control and font
            // are still shared with the original.
            clone = (AppConfig_MenuHeader)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = new AppConfig_MenuHeader(mBackgroundColour, mText, mClose, mFont, mHeight, mPosition, mKeyLineColour, mTint, mImage);
        }

        // Each nested object is replaced with its own clone, and a null close or font stays null
        // in the copy.
        if(mClose != null){
            clone.mClose = (AppConfig_MenuHeader_Close) mClose.clone();
        }

        if(mFont != null){
            clone.mFont = (AppConfig_Font) mFont.clone();
        }
        return clone;
    }
}
