package com.sollario.mustachetest.component;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.object.config.AppConfig_Zone;

/**
 * Callbacks of the app's own helpers and downloaders.
 */
public class Listeners {

    public interface Listener_Generic<T> {
        void downloadComplete(T object);
        void downloadFailed();
    }

    public interface Listener_String {
        void downloadComplete(String data);
        void downloadFailed();
    }

    public interface Listener_ArticleDeepLink {
        void downloadComplete(Article article);
        void downloadFailed();
    }

    public interface Listener_NightMode {
        void nightModeChanged();
    }

    public interface Listener_SearchLoginComplete {
        void complete();
    }

    /** The start screen hears when the subscription services are ready. */
    public interface Listener_Splash {
        void subscriptionsChecked();
    }

    public interface Listener_TranslationsLoaded {
        void translationsLoaded();
    }

    /** The zone picker's choice. */
    public interface Listener_Zones {
        void zoneSelected(AppConfig_Zone zone);
    }
}
