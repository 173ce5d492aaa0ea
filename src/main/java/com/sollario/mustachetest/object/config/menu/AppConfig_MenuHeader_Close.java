/*
 * Holds the settings of a menu header's close control (its text, position, image, tint and font)
 * and exposes them through IMenuClose. The header's clone calls this clone, so each header copy
 * gets its own close control.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.mustachetest.object.config.AppConfig_Font;

@SuppressWarnings("unused")
public class AppConfig_MenuHeader_Close implements IMenuClose, Cloneable {
    public String mText;
    public int mPosition;
    public String mImage;
    public int mTint;
    public AppConfig_Font mFont;

    public AppConfig_MenuHeader_Close() {
    }

    public AppConfig_MenuHeader_Close(String mText, int mPosition, String mImage, int mTint, AppConfig_Font mFont) {
        this.mText = mText;
        this.mPosition = mPosition;
        this.mImage = mImage;
        this.mTint = mTint;
        this.mFont = mFont;
    }

    @Override
    public String getText() {
        return this.mText;
    }

    @Override
    public int getPosition() {
        return this.mPosition;
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public int getTint() {
        return mTint;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    @Override
    protected Object clone() {
        AppConfig_MenuHeader_Close clone;
        try {
            clone = (AppConfig_MenuHeader_Close) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = new AppConfig_MenuHeader_Close(mText, mPosition, mImage, mTint, mFont);
        }
        // The font is cloned separately because the field copy above still points at the
        // original's font.
        if(mFont != null) {
            clone.mFont = (AppConfig_Font) mFont.clone();
        }
        return clone;
    }
}
