package com.sollario.dynamicmenu.interfaces.config;

/**
 * Close control of the menu header.
 */
public interface IMenuClose {
    String getText();
    int getPosition();
    IMenuFont getFont();
    int getTint();
    String getImage();
}
