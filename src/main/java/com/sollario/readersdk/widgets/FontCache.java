package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each font file once and hands back the same Typeface afterwards.
 */
public class FontCache {

    private static final Hashtable<String, Typeface> mFontCache = new Hashtable<String, Typeface>();

    /**
     * @param fontPath a font file's path inside the app's assets
     * @param keep     whether to keep the loaded Typeface for later calls
     * @return the Typeface, or null if the font cannot be loaded
     */
    public static Typeface get(String fontPath, Context context, boolean keep) {
        if (fontPath == null) {
            return null;
        }
        Typeface typeface = mFontCache.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                if (keep) {
                    mFontCache.put(fontPath, typeface);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return typeface;
    }
}
