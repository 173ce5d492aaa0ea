package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

/**
 * Section header above a group of menu items.
 */
public interface IMenuSectionHeader {
    int getBackgroundColor();
    IMenuFont getFont();
}
