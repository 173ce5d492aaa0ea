package com.sollario.dynamicmenu.interfaces.config;

import java.util.ArrayList;

/**
 * The menu's tabs and their colours.
 */
public interface IMenuTabsConfig {
    int getBackgroundColor();
    int getSelectedBackgroundColor();
    ArrayList<? extends IMenuTab> getTabs();
    IMenuFont getFont();
}
