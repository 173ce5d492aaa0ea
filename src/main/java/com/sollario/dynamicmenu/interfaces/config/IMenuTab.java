package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

/**
 * One tab of the menu and its items.
 */
public interface IMenuTab {
    int getBackgroundColor();
    int getTint();
    String getName();
    String getIcon();
    String getMeta();
    String getAction();
    ArrayList<? extends IMenuItem> getItems();
}
