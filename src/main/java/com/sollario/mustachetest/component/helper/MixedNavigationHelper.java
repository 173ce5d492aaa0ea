package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.component.Listeners.Listener_SectionNavigationListener;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;

/**
 * Runs a menu entry's action through the matching MustacheApplication route. The actions are the
 * config's menu "action" values; "home" and "section" are shown by the main screen through
 * mSectionListener (meta = section name).
 */
public class MixedNavigationHelper {

    protected MustacheApplication mApplication;
    public Listener_SectionNavigationListener mSectionListener;

    public MixedNavigationHelper(MustacheApplication application) {
        mApplication = application;
    }

    public boolean navigate(final Activity activity, final IMenuItem item) {
        final String[] meta = item.getMeta();
        return runAction(activity, item.getAction(), item.getText(), item.getUrl(), meta != null && meta.length > 0 ? meta[0] : null,
                item.getPresentationStyle(), null);
    }

    public boolean navigate(final Activity activity, final IMenuTab tab) {
        return runAction(activity, tab.getAction(), tab.getName(), tab.getMeta(), tab.getMeta(), null,
                tab instanceof AppConfig_MenuTabContent ? (AppConfig_MenuTabContent) tab : null);
    }

    /**
     * @return false when the action is empty or unknown.
     */
    protected boolean runAction(final Activity activity, final String action, final String title, final String url,
                                final String meta, final String presentationStyle, final AppConfig_MenuTabContent tab) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        switch (action) {
            case "home":
                return showSection("Home");
            case "section":
                return showSection(meta);
            case "rss":
                mApplication.showRssFeed(activity, title, url);
                return true;
            case "edition":
                mApplication.loadPublication(activity, getPublicationGuid(meta));
                return true;
            case "archive":
                mApplication.showArchive(activity, true, getPublicationGuid(meta));
                return true;
            case "downloads":
                mApplication.showDownloads(activity);
                return true;
            case "bookmarks":
                mApplication.showBookmarks(activity, getPublicationGuid(meta), true);
                return true;
            case "readerSearch":
                mApplication.showReaderSearch(activity, getPublicationGuid(meta), true);
                return true;
            case "supplements":
                mApplication.showSupplements(activity, "zones".equalsIgnoreCase(meta));
                return true;
            case "supplementsVulcan":
                mApplication.showSupplementsVulcan(activity, true);
                return true;
            case "zones":
                mApplication.showZonesSelector(activity, null);
                return true;
            case "settings":
                mApplication.showSettings(activity, tab);
                return true;
            case "url":
                mApplication.openWebBrowser(activity, title, url, presentationStyle);
                return true;
            case "externalUrl":
                mApplication.openUrl(activity, url);
                return true;
            case "favourites":
                mApplication.showFavourites(activity);
                return true;
            case "search":
                mApplication.showArticleSearch(activity);
                return true;
            case "login":
                mApplication.showSubscriptions(activity);
                return true;
            case "logout":
                mApplication.promptForLogout(activity);
                return true;
            case "weather":
                mApplication.loadWeather(activity);
                return true;
            case "puzzles":
                mApplication.loadPuzzles(activity);
                return true;
            case "nightMode":
                mApplication.switchNightMode();
                return true;
            case "share":
                mApplication.share(activity);
                return true;
            case "feedback":
                mApplication.sendFeedback(activity, meta, title, "");
                return true;
            default:
                return false;
        }
    }

    protected boolean showSection(final String sectionName) {
        if (mSectionListener == null || TextUtils.isEmpty(sectionName)) {
            return false;
        }
        mSectionListener.sectionNavigated(sectionName, false);
        return true;
    }

    /**
     * The menu entry's publication, else the default one.
     */
    protected String getPublicationGuid(final String meta) {
        if (!TextUtils.isEmpty(meta)) {
            return meta;
        }
        final AppConfig_Publication pub = mApplication.getDefaultInfinityPublication();
        return pub != null ? pub.mPublicationGuid : null;
    }
}
