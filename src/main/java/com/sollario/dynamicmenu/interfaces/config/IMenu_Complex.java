package com.sollario.dynamicmenu.interfaces.config;

/**
 * A tabbed menu with a header.
 */
public interface IMenu_Complex {
    IMenuTabsConfig getTabsConfig();
    IMenuHeader getHeader();
    int getWidth();
    int getBackgroundColor();
    int getOpensFrom();
}
