/*
 * Filters the sections handler's loaded articles by a typed query and shows the matches as cards
 * in a RecyclerView. onCreate wires the adapter's open, share and bookmark listeners, each of
 * which takes its Article from the clicked view's tag. It also connects the keyboard search action
 * to search. Each search replaces the adapter's list with a new result list and toggles the empty
 * text, so the listeners act on whichever list is current.
 */
package com.sollario.mustachetest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_CardRecycled;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches the loaded sections' articles: every word of the query must appear in the headline,
 * summary or body. Results show as cards; a tap opens the article, the share button shares it and
 * the bookmark button adds or removes it from the favourites.
 */
public class Activity_Search_Articles extends AppCompatActivity {

    protected MustacheApplication mApplication;
    protected Adapter_SectionContent_CardRecycled mAdapter;
    protected EditText mSearchInput;
    protected TextView mEmptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_search);
        mApplication = (MustacheApplication) getApplication();
        setTitle(mApplication.getTranslatedString(R.string.content_searchTitle));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mEmptyText = (TextView) findViewById(R.id.content_emptyText);
        mEmptyText.setText(mApplication.getTranslatedString(R.string.content_searchEmpty));
        // Hidden until a search finishes with no results.
        mEmptyText.setVisibility(View.GONE);

        mAdapter = new Adapter_SectionContent_CardRecycled(mApplication);
        // Starts empty so the adapter has a list to show before the first search.
        mAdapter.mArticles = new ArrayList<Article>();
        mAdapter.mArticleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the clicked view's tag being its Article.
                mApplication.loadArticle(Activity_Search_Articles.this, (Article) v.getTag());
            }
        };
        mAdapter.mShareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article article = (Article) v.getTag();
                mApplication.share(Activity_Search_Articles.this, article.shareLink, article.Headline);
            }
        };
        mAdapter.mBookmarkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article article = (Article) v.getTag();
                mApplication.mBookmarkHandler.toggleBookmark(article);
                // Redraws only this card so its bookmark state updates. indexOf looks the article
                // up in the current results list.
                mAdapter.notifyItemChanged(mAdapter.mArticles.indexOf(article));
            }
        };

        RecyclerView list = (RecyclerView) findViewById(R.id.content_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);

        mSearchInput = (EditText) findViewById(R.id.content_searchInput);
        mSearchInput.setHint(mApplication.getTranslatedString(R.string.content_searchHint));
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or on an Enter key event. The event can be
                // null for editor actions, hence the null check. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the loaded articles (each once) whose text holds every word of the query.
     */
    public void search(String query) {
        ArrayList<Article> results = new ArrayList<Article>();
        // Lower-cased with the default locale and split on runs of whitespace. For example, "  Red
        // Bus " becomes ["red", "bus"]. A blank query gives [""], which is why the test below
        // checks the trimmed query rather than the words.
        String[] words = query.trim().toLowerCase(Locale.getDefault()).split("\\s+");
        // A blank query or a missing handler leaves the results empty, which shows the empty text.
        if (!TextUtils.isEmpty(query.trim()) && mApplication.mSectionsHandler != null) {
            // The cast requires the handler to be a MixedSectionsHandler.
            for (Article article : ((MixedSectionsHandler) mApplication.mSectionsHandler).mArticles) {
                StringBuilder text = new StringBuilder();
                // Null fields are skipped. The space after each field stops a word from matching
                // across two joined fields: a headline ending in "bus" followed by a summary
                // starting with "top" does not match "bustop".
                for (String field : new String[]{article.Headline, article.Summary, article.Body}) {
                    if (field != null) {
                        text.append(field.toLowerCase(Locale.getDefault())).append(' ');
                    }
                }
                boolean matches = true;
                for (String word : words) {
                    // Matching is by substring, not whole word, so "art" matches "article". Every
                    // word must be found, and the loop checks all of them even after a miss.
                    matches &= text.indexOf(word) >= 0;
                }
                if (matches) {
                    results.add(article);
                }
            }
        }
        // A fresh list on each search; the bookmark listener's indexOf searches this list.
        mAdapter.mArticles = results;
        mAdapter.notifyDataSetChanged();
        mEmptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
