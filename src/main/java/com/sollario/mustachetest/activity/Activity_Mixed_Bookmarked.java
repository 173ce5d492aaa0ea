/*
 * Lists the bookmarked articles as cards in a RecyclerView, re-reading them from mBookmarkHandler
 * each time the screen resumes, so bookmarks changed on another screen show up on return. The
 * three card listeners each take the article from the tapped view's tag. Removing a bookmark
 * re-reads the whole list and updates the empty-state text in the same step.
 */
package com.sollario.mustachetest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_CardRecycled;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

/**
 * The user's favourite (bookmarked) articles as cards. A tap opens the saved articles browser;
 * the share button shares the article; the bookmark button removes it from the favourites.
 */
public class Activity_Mixed_Bookmarked extends AppCompatActivity {

    protected MustacheApplication mApplication;
    protected Adapter_SectionContent_CardRecycled mAdapter;
    protected TextView mEmptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_list);
        mApplication = (MustacheApplication) getApplication();
        setTitle(mApplication.getTranslatedString(R.string.content_bookmarksTitle));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mEmptyText = (TextView) findViewById(R.id.content_emptyText);
        mEmptyText.setText(mApplication.getTranslatedString(R.string.content_bookmarksEmpty));

        // The adapter's articles are first set in showBookmarks, which onResume calls after
        // onCreate.
        mAdapter = new Adapter_SectionContent_CardRecycled(mApplication);
        mAdapter.mArticleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's tag holds the card's Article; loadSavedArticle is given this
                // activity to open it from.
                mApplication.loadSavedArticle(Activity_Mixed_Bookmarked.this, (Article) v.getTag());
            }
        };
        mAdapter.mShareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article article = (Article) v.getTag();
                // Shares the article's shareLink with its Headline through the application.
                mApplication.share(Activity_Mixed_Bookmarked.this, article.shareLink, article.Headline);
            }
        };
        mAdapter.mBookmarkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApplication.mBookmarkHandler.removeBookmark((Article) v.getTag());
                // The list is re-read rather than one row removed, so the adapter and the empty
                // text stay in step with the handler.
                showBookmarks();
            }
        };

        RecyclerView list = (RecyclerView) findViewById(R.id.content_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBookmarks();
    }

    /**
     * Replaces the adapter's list with whatever getBookmarks returns and redraws every row; the
     * empty text shows only when that list has no items.
     */
    protected void showBookmarks() {
        mAdapter.mArticles = mApplication.mBookmarkHandler.getBookmarks();
        mAdapter.notifyDataSetChanged();
        mEmptyText.setVisibility(mAdapter.mArticles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
