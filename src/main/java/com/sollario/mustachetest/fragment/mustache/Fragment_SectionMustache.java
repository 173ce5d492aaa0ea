package com.sollario.mustachetest.fragment.mustache;

import com.sollario.infinitypro.object.Article;

/**
 * Base of the section pages rendered from Mustache templates. A host may set mArticleHandler to
 * take article taps itself; without one the page opens the article browser.
 */
public abstract class Fragment_SectionMustache extends Fragment_Mustache {

    public interface ArticleHandler {
        void articleRequested(Article article);
    }

    public ArticleHandler mArticleHandler;
}
