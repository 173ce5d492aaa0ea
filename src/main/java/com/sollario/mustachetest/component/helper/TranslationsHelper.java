package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners.Listener_TranslationsLoaded;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Translations of the app's English texts. The config bundle's translations file is a JSON object
 * of English text -> translated text; ConfigHelper hands it over with loadTranslations.
 */
public class TranslationsHelper {

    protected HashMap<String, String> mTranslations = new HashMap<>();
    public Listener_TranslationsLoaded mListener;

    public TranslationsHelper(MustacheApplication application) {
    }

    public void loadTranslations(JSONObject translations) {
        try {
            final HashMap<String, String> loaded = new HashMap<>();
            final Iterator<String> keys = translations.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                loaded.put(key, translations.getString(key));
            }
            mTranslations = loaded;
            if (mListener != null) {
                mListener.translationsLoaded();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The translation of an English text, or the text itself when there is none.
     */
    public String getTranslation(String english) {
        if (english != null) {
            final String translated = mTranslations.get(english);
            if (translated != null) {
                return translated;
            }
        }
        return english;
    }
}
