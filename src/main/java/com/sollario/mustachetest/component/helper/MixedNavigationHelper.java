/*
 * Turns a tapped menu item or menu tab into an app action. Both navigate overloads reduce their
 * input to one runAction call with action, title, url, meta, presentation style and the optional
 * content tab. runAction then matches the action string exactly and calls the matching
 * MustacheApplication route. "home" and "section" go through mSectionListener, and "editions" goes
 * to MixedMainActivity. Publication actions fall back to the default publication when meta is
 * empty.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.component.Listeners.Listener_SectionNavigationListener;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;

/**
 * Runs a menu entry's action through the matching MustacheApplication route. The actions are the
 * config's menu "action" values; "home" and "section" are shown by the main screen through
 * mSectionListener (meta = section name), "editions" by the main screen itself.
 */
public class MixedNavigationHelper {

    protected MustacheApplication mApplication;
    /**
     * Set from outside. While it is null, "home" and "section" do nothing.
     */
    public Listener_SectionNavigationListener mSectionListener;

    public MixedNavigationHelper(MustacheApplication application) {
        mApplication = application;
    }

    public void navigate(final Activity activity, final IMenuItem item) {
        // Only the first meta element is used. A null or empty array gives null meta, which sends
        // the publication actions to the default publication.
        final String[] meta = item.getMeta();
        runAction(activity, item.getAction(), item.getText(), item.getUrl(), meta != null && meta.length > 0 ? meta[0] : null,
                item.getPresentationStyle(), null);
    }

    public void navigate(final Activity activity, final IMenuTab tab) {
        // A tab's meta is passed as both url and meta. A tab has no presentation style, and the
        // tab itself is passed on only when it is an AppConfig_MenuTabContent, which only
        // "settings" uses.
        runAction(activity, tab.getAction(), tab.getName(), tab.getMeta(), tab.getMeta(), null,
                tab instanceof AppConfig_MenuTabContent ? (AppConfig_MenuTabContent) tab : null);
    }

    /**
     * An empty or unknown action does nothing.
     */
    protected void runAction(final Activity activity, final String action, final String title, final String url,
                                final String meta, final String presentationStyle, final AppConfig_MenuTabContent tab) {
        // Also needed because switching on a null String throws a NullPointerException.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Matching is case-sensitive: "Home" matches no case and does nothing.
        switch (action) {
            case "home":
                // Always shows the section named "Home", whatever meta holds.
                showSection("Home");
                break;
            case "section":
                showSection(meta);
                break;
            case "rss":
                mApplication.showRssFeed(activity, title, url);
                break;
            case "edition":
                // An empty meta loads the default publication. If there is no default either, the
                // guid passed is null.
                mApplication.loadPublication(activity, getPublicationGuid(meta));
                break;
            case "editions":
                // From any other activity, "editions" does nothing.
                if (activity instanceof MixedMainActivity) {
                    ((MixedMainActivity) activity).showEditions(getPublicationGuid(meta));
                }
                break;
            case "archive":
                mApplication.showArchive(activity, true, getPublicationGuid(meta));
                break;
            case "downloads":
                mApplication.showDownloads(activity);
                break;
            case "bookmarks":
                mApplication.showBookmarks(activity, getPublicationGuid(meta), true);
                break;
            case "readerSearch":
                mApplication.showReaderSearch(activity, getPublicationGuid(meta), true);
                break;
            case "supplements":
                // True for meta "zones" in any case, such as "Zones". Anything else, null
                // included, gives false.
                mApplication.showSupplements(activity, "zones".equalsIgnoreCase(meta));
                break;
            case "supplementsVulcan":
                mApplication.showSupplementsVulcan(activity, true);
                break;
            case "zones":
                mApplication.showZonesSelector(activity, null);
                break;
            case "settings":
                // tab is non-null only when this came from a content tab. Menu items always pass
                // null.
                mApplication.showSettings(activity, tab);
                break;
            case "url":
                // Opens with the title and presentation style, whereas "externalUrl" below passes
                // only the URL.
                mApplication.openWebBrowser(activity, title, url, presentationStyle);
                break;
            case "externalUrl":
                mApplication.openUrl(activity, url);
                break;
            case "favourites":
                mApplication.showFavourites(activity);
                break;
            case "search":
                mApplication.showArticleSearch(activity);
                break;
            case "login":
                mApplication.showSubscriptions(activity);
                break;
            case "logout":
                mApplication.promptForLogout(activity);
                break;
            case "weather":
                mApplication.loadWeather(activity);
                break;
            case "puzzles":
                mApplication.loadPuzzles(activity);
                break;
            case "nightMode":
                mApplication.switchNightMode();
                break;
            case "share":
                mApplication.share(activity);
                break;
            case "feedback":
                // Passes meta, the title and an empty string as the last argument.
                mApplication.sendFeedback(activity, meta, title, "");
                break;
        }
    }

    protected void showSection(final String sectionName) {
        // An empty or null section name is ignored. false is always passed as the second argument.
        if (mSectionListener != null && !TextUtils.isEmpty(sectionName)) {
            mSectionListener.sectionNavigated(sectionName, false);
        }
    }

    /**
     * The menu entry's publication, else the default one.
     */
    protected String getPublicationGuid(final String meta) {
        // A non-empty meta is used as the guid, and it takes precedence over the default
        // publication.
        if (!TextUtils.isEmpty(meta)) {
            return meta;
        }
        final AppConfig_Publication pub = mApplication.getDefaultInfinityPublication();
        // Null when the application has no default publication.
        return pub != null ? pub.mPublicationGuid : null;
    }
}
