package com.sollario.dynamicmenu.interfaces.helpers;

/**
 * Gives a colour that contrasts with a key colour.
 */
public interface IColorHelper {
    int getInvertedColor(int keyColour);
}
