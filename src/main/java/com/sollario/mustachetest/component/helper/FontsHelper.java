package com.sollario.mustachetest.component.helper;

import android.content.res.AssetManager;

import com.sollario.mustachetest.MustacheApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the fonts shipped in the app's assets. mFontsMap maps a font's name (its file name without
 * the extension, as the config names fonts) to its asset path, which FontCache.get loads.
 */
public class FontsHelper {

    public Map<String, String> mFontsMap = new HashMap<String, String>();

    public FontsHelper(MustacheApplication application) {
        try {
            findFonts(application.getAssets(), "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the asset folder and adds every .ttf and .otf file found under it.
     */
    protected void findFonts(AssetManager assets, String folder) throws Exception {
        final String[] names = assets.list(folder);
        if (names == null) {
            return;
        }
        for (String name : names) {
            final String path = folder.length() == 0 ? name : folder + "/" + name;
            final String lower = name.toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                mFontsMap.put(name.substring(0, name.length() - 4), path);
            } else if (!name.contains(".")) {
                findFonts(assets, path);
            }
        }
    }
}
