package com.sollario.dynamicmenu.interfaces.config;

/**
 * Font of a menu text.
 */
public interface IMenuFont {
    int getColor();
    int getSize();
    String getName();
}
