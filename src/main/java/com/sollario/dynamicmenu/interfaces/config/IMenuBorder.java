package com.sollario.dynamicmenu.interfaces.config;

/**
 * Border line of a menu item.
 */
public interface IMenuBorder {
    int getSize();
    int getColor();
}
