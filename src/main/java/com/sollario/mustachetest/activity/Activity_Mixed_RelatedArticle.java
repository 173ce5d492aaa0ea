package com.sollario.mustachetest.activity;

import com.sollario.infinitypro.object.Article;

/**
 * One article opened from a deep link. The "article" extra is its MongoID; the article itself is
 * the application's mDeepLinkArticle (or, failing that, the loaded article with that id).
 */
public class Activity_Mixed_RelatedArticle extends Activity_Mixed_Articles {

    @Override
    protected void loadArticles() {
        String articleId = getIntent().getStringExtra("article");
        Article article = mApplication.mDeepLinkArticle;
        if ((article == null || articleId != null && !articleId.equals(article.MongoID)) && mApplication.mSectionsHandler != null) {
            article = mApplication.mSectionsHandler.findArticle(articleId);
        }
        setArticles(null, article);
    }
}
