package com.sollario.dynamicmenu.interfaces.config;

/**
 * Coloured strip beside a menu item.
 */
public interface IMenuFill {
    int getWidth();
    int getColor();
    int getSectionStripPaddingLeft();
    int getMenuTextPaddingLeft();
    String getPosition();
    String getIcon();
}
