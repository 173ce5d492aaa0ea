package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

/**
 * A flat list of menu items.
 */
public interface IMenu_Simple {
    ArrayList<? extends IMenuItem> getItems();
    int getWidth();
    int getBackgroundColor();
    int getOpensFrom();
}
