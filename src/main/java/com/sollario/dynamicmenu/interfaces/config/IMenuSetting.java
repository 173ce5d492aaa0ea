package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuSectionHeader;

/**
 * Icon, border and section-header settings of a menu item.
 */
public interface IMenuSetting {
    int getIconWidth();
    int getIconHeight();
    int getIconPosition();
    boolean getShowSectionHeader();
    String getIcon();
    String getPlaceHolder();
    IMenuBorder getBorder();
    IMenuSectionHeader getSectionHeader();
}
