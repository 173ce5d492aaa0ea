package com.sollario.infinitypro.object;

import com.sollario.infinitypro.object.config.AppConfig_Publication;

import java.util.ArrayList;

/**
 * The legacy app config: its publications and the list template settings.
 */
public class AppConfig {

    public Template mTemplate = new Template();
    public ArrayList<AppConfig_Publication> mPublications;

    /**
     * How article lists are drawn.
     */
    public static class Template {
        public boolean mTableViewusesdropShadows;
    }
}
