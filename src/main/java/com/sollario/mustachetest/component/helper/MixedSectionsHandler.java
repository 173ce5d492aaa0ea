package com.sollario.mustachetest.component.helper;

import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Sections for the Mustache templates: mMappedSections keys each section by its name (so a
 * template reads {{#News}}{{#Articles}}...), and mArticles lists every article once, in section
 * order (the Home template reads them as Articles.1, Articles.2, ...).
 */
public class MixedSectionsHandler extends SectionsHandler {

    public HashMap<String, Section> mMappedSections = new HashMap<String, Section>();
    public ArrayList<Article> mArticles = new ArrayList<Article>();

    public MixedSectionsHandler(MustacheApplication application) {
        super(application);
    }

    @Override
    protected void sectionsLoaded(ArrayList<Section> sections) {
        super.sectionsLoaded(sections);

        HashMap<String, Section> mapped = new HashMap<String, Section>();
        ArrayList<Article> articles = new ArrayList<Article>();
        HashSet<String> seen = new HashSet<String>();
        for (Section section : sections) {
            mapped.put(section.Name, section);
            for (Article article : section.Articles) {
                if (seen.add(article.MongoID)) {
                    articles.add(article);
                }
            }
        }
        mMappedSections = mapped;
        mArticles = articles;
    }
}
