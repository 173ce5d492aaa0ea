/*
 * Renders the home page from all sections at once. loadContent copies the mixed handler's mapped
 * sections into one map, adds its articles under "Articles" keyed by position, and passes that map
 * to the inherited template pipeline. overrideUrl catches article links, finds the article by its
 * ID across the available sections, and either opens it or hands it to a registered handler.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.net.Uri;
import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_SectionHome extends Fragment_SectionMustache {

    protected HashMap<String, Object> mSections;

    @Override
    public void loadContent() {
        try {
            mSections = new HashMap<String, Object>();

            // The shared sections handler must be a MixedSectionsHandler; otherwise the cast
            // fails, the exception is printed and nothing loads.
            mSections.putAll(((MixedSectionsHandler) mMustacheApplication.mSectionsHandler).mMappedSections);

            //Create a new one based 1 articles, so we can position it in our template.
            HashMap<String, Article> oneBaseArticles = new HashMap<String, Article>();
            // Keys are "1", "2" and so on in list order; for example, the third article is stored
            // under "3".
            int index = 1;
            for (Article article : ((MixedSectionsHandler) mMustacheApplication.mSectionsHandler).mArticles) {
                oneBaseArticles.put(Integer.toString(index), article);
                ++index;
            }

            mSections.put("Articles", oneBaseArticles);

            loadTemplate(getTemplateString(), mSections);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getContentType() {
        return "Home";
    }

    @Override
    protected String getContentName() {
        return "Home";
    }

    @Override
    protected boolean overrideUrl(WebView view, Uri url) {
        try {
            //Create new fragment and show the article content template
            String urlString = url.toString();
            String articlePrefix = getString(R.string.content_urlArticlePrefix);

            if (urlString.startsWith(articlePrefix)) {
                Article selectedArticle = null;
                ArrayList<Section> sections = mMustacheApplication.mSectionsHandler.mAvailableSections;
                // The ID is the URL with the prefix removed. Each section's search stops at its
                // first match, but later sections are still searched, so an ID present in several
                // sections resolves to the last one. Any URL with the prefix is consumed, even if
                // no article is found.
                String articleId = urlString.replace(articlePrefix, "");

                for (Section section : sections) {
                    if (section.Articles != null && section.Articles.size() > 0) {
                        for (Article article : section.Articles) {
                            if (article.MongoID.equalsIgnoreCase(articleId)) {
                                selectedArticle = article;
                                break;
                            }
                        }
                    }
                }

                if (selectedArticle != null) {
                    if (mArticleHandler == null) {
                        //No handler, so show our internal vertical article browser activity
                        mMustacheApplication.loadArticle(getActivity(), selectedArticle);
                    } else {
                        //Call to our handler, so they can decide what to do with selected article.
                        mArticleHandler.articleRequested(selectedArticle);
                    }
                }

                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.overrideUrl(view, url);
    }
}
