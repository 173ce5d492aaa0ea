package com.sollario.mustachetest.activity;

import com.sollario.infinitypro.object.Article;

/**
 * Saved (bookmarked) articles, read offline: swipes through the bookmarks, starting at the
 * "article" extra.
 */
public class Activity_Mixed_SavedArticles extends Activity_Mixed_Articles {

    @Override
    protected void loadArticles() {
        Article article = getIntent().getParcelableExtra("article");
        setArticles(mApplication.mBookmarkHandler.getBookmarks(), article);
    }
}
