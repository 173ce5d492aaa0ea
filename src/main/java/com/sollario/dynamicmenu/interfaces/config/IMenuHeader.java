package com.sollario.dynamicmenu.interfaces.config;

/**
 * Header shown above the menu.
 */
public interface IMenuHeader {
    int getPosition();
    int getBackgroundColor();
    int getHeight();
    String getText();
    IMenuFont getFont();
    IMenuClose getClose();
    String getImage();
    int getTint();
}
