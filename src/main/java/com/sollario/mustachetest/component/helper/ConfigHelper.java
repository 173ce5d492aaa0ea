/*
 * Unpacks the bundled "config" asset folder into the cache, parses its config.json and
 * translations.json on a background thread, and applies the result on the main thread. The
 * constructor starts loading at once. The worker posts its results to configLoaded, which installs
 * the translations, sets the application's config-derived fields in a fixed order, and then always
 * fires mApplication.mConfigListener. Because the worker reads mApplication.mCacheDir and
 * getAssets, both must be ready when this helper is constructed.
 */
package com.sollario.mustachetest.component.helper;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.sollario.infinitypro.component.Listeners.Listener_TrackingSystem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuLogout;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;
import com.sollario.readersdk.utils.StaticUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the config bundle that ships in the assets' "config" folder: copies it to
 * cacheDir/config (where the flat-plan templates and fonts are read from), parses config.json
 * and translations.json, then hands the config to the app on the main thread and tells the
 * app's config listener.
 */
public class ConfigHelper {

    /**
     * The same name serves as the asset folder and as the cache subfolder it is copied into.
     */
    public static final String ASSET_FOLDER = "config";
    /**
     * Read from the copied folder in the cache, not straight from the assets.
     */
    public static final String CONFIG_FILE = "config.json";
    public static final String TRANSLATIONS_FILE = "translations.json";

    protected MustacheApplication mApplication;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public ConfigHelper(MustacheApplication application) {
        mApplication = application;
        // Loading starts here, so callers do not need to call loadConfig themselves.
        loadConfig();
    }

    public void loadConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppConfig_Root root = null;
                JSONObject translations = null;
                // Both files share one try. If the copy or config.json fails, translations are
                // never read. If only translations.json fails, the parsed root is still delivered
                // and translations stay null.
                try {
                    final File folder = new File(mApplication.mCacheDir, ASSET_FOLDER);
                    // Runs on every load. FileOutputStream truncates existing files, so each
                    // bundled file replaces its cached copy.
                    copyAssets(mApplication.getAssets(), ASSET_FOLDER, folder);
                    root = Parser_Config.parse(new JSONObject(StaticUtils.loadFileAsString(mApplication, folder + "/" + CONFIG_FILE)));
                    translations = new JSONObject(StaticUtils.loadFileAsString(mApplication, folder + "/" + TRANSLATIONS_FILE));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Final copies are needed so the anonymous Runnable can capture the results.
                final AppConfig_Root parsedRoot = root;
                final JSONObject parsedTranslations = translations;
                // Posted so that configLoaded and the listener it fires run on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        configLoaded(parsedRoot, parsedTranslations);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread. The config listener hears of it even when the config failed to load
     * (mAppConfigRoot then stays null).
     */
    protected void configLoaded(final AppConfig_Root root, final JSONObject translations) {
        try {
            if (translations != null && mApplication.mTranslationsHelper != null) {
                mApplication.mTranslationsHelper.loadTranslations(translations);
            }
            if (root != null) {
                mApplication.mAppConfigRoot = root;
                // Finds the logout entry's position in the menu. A missing menu, or missing tabs,
                // gives the empty AppConfig_MenuLogout.
                mApplication.mMenuLogout = findLogout(root.mMenu == null ? null : root.mMenu.mTabs);
                if (root.mSettings != null) {
                    // Without settings, mForceRefreshInterval keeps whatever value it had before.
                    mApplication.mForceRefreshInterval = root.mSettings.mForceRefreshInterval;
                }
                if (mApplication.mSubscriptionsHelper != null) {
                    mApplication.mSubscriptionsHelper.loadServices(root.mSubscriptions);
                }
                // These steps share the try. An exception in one, for example checkPush, skips the
                // later ones but still lets the listener below fire.
                mApplication.updateEditionsForLoginChanged();
                mApplication.checkPush();
                // Nothing waits for tracking to be ready: the ready callback is empty.
                mApplication.checkTrackingSetup(new Listener_TrackingSystem() {
                    @Override
                    public void ready() {
                    }
                });
                mApplication.configureCustomSupplementsFeeds(root);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Placed outside the try, so the listener is told even when applying the config threw.
        if (mApplication.mConfigListener != null) {
            mApplication.mConfigListener.configChanged();
        }
    }

    /**
     * The position of the menu's "logout" item, which is hidden while nobody is logged in.
     */
    protected AppConfig_MenuLogout findLogout(final AppConfig_MenuTabs tabs) {
        // Scans tabs, then items, in order, and the first "logout" wins. Tabs with no items are
        // skipped. For example, if tab 1 has logout as item 2, this returns
        // AppConfig_MenuLogout(1, 2).
        if (tabs != null && tabs.mTabs != null) {
            for (int t = 0; t < tabs.mTabs.size(); t++) {
                if (tabs.mTabs.get(t).mItems == null) {
                    continue;
                }
                for (int i = 0; i < tabs.mTabs.get(t).mItems.size(); i++) {
                    if ("logout".equals(tabs.mTabs.get(t).mItems.get(i).mAction)) {
                        return new AppConfig_MenuLogout(t, i);
                    }
                }
            }
        }
        // Reached when no item has the "logout" action.
        return new AppConfig_MenuLogout();
    }

    /**
     * Copies an asset folder, with its sub-folders, over the destination folder.
     */
    protected static void copyAssets(final AssetManager assets, final String path, final File destination) throws IOException {
        // AssetManager.list returns an empty array for a plain file. So "config" lists its entries
        // and recurses, while "config/config.json" lists nothing and is copied as a file.
        final String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            // Creates the missing parent folders before the output file is opened.
            destination.getParentFile().mkdirs();
            final InputStream in = assets.open(path);
            final OutputStream out = new FileOutputStream(destination);
            final byte[] buffer = new byte[8192];
            // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } else {
            destination.mkdirs();
            for (final String child : children) {
                copyAssets(assets, path + "/" + child, new File(destination, child));
            }
        }
    }
}
