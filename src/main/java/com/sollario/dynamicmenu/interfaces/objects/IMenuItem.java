package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;

/**
 * One menu entry: its type, action and look.
 */
public interface IMenuItem {
    String getType();
    String getAction();
    String getText();
    String getUrl();
    int getHeight();
    int getBackgroundColor();
    IMenuFill getFill();
    IMenuFont getFont();
    IMenuSetting getSetting();
    String getPresentationStyle();
    String[] getMeta();
    int[] getExtraColors();
    int getItemId();
}
