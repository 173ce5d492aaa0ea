/*
 * Shows a swipeable list of articles, one Fragment_Article page each, opening on a chosen article
 * and titling the screen with the section of the page in view. onCreate calls loadArticles, which
 * fills mArticles and mStartPosition through setArticles, and only then builds the pager. An empty
 * list closes the screen before any view lookup. ArticlesAdapter reads mArticles by position on
 * every call, so the list it pages is whatever mArticles holds at that moment.
 */
package com.sollario.mustachetest.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.mustache.Fragment_Article;

import java.util.ArrayList;

/**
 * Article browser: swipes through the articles of the "article" extra's section, one
 * Fragment_Article page each, starting at that article. Subclasses pick another list in
 * loadArticles.
 */
public class Activity_Mixed_Articles extends AppCompatActivity {

    protected MustacheApplication mApplication;
    /**
     * Replaced, not cleared, by setArticles; it starts empty so the emptiness check in onCreate
     * still works if a subclass's loadArticles never calls setArticles.
     */
    protected ArrayList<Article> mArticles = new ArrayList<Article>();
    /**
     * Index into mArticles of the first page shown; 0 unless setArticles found the selected
     * article in the list.
     */
    protected int mStartPosition;
    protected ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity_articles);
        mApplication = (MustacheApplication) getApplication();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must run before the pager is built, since getCount and the first title read mArticles
        // and mStartPosition.
        loadArticles();
        // With nothing to show, for example with no "article" extra, the screen closes, and the
        // return skips the mArticles.get below, which would throw on an empty list.
        if (mArticles.isEmpty()) {
            finish();
            return;
        }

        mViewPager = (ViewPager) findViewById(R.id.content_articlesPager);
        mViewPager.setAdapter(new ArticlesAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each swipe retitles the screen with the section of the article now in view.
                setTitle(mArticles.get(position).Section);
            }
        });
        mViewPager.setCurrentItem(mStartPosition, false);
        // Set directly because ViewPager does not fire onPageSelected when the start position is
        // 0, which is already its current item.
        setTitle(mArticles.get(mStartPosition).Section);
    }

    /**
     * The article of the "article" extra, among the articles of its section when the section is
     * loaded.
     */
    protected void loadArticles() {
        Article article = getIntent().getParcelableExtra("article");
        ArrayList<Article> articles = null;
        // Without the article or a sections handler, articles stays null and setArticles falls
        // back to the lone article, or to nothing.
        if (article != null && mApplication.mSectionsHandler != null) {
            Section section = mApplication.mSectionsHandler.findSection(article.Section);
            if (section != null) {
                articles = section.Articles;
            }
        }
        setArticles(articles, article);
    }

    /**
     * Pages through articles, starting at selected; a selected article missing from the list is
     * shown alone.
     */
    protected void setArticles(ArrayList<Article> articles, Article selected) {
        // A new list filled by addAll, so later changes to the section's own list do not reach the
        // pager.
        mArticles = new ArrayList<Article>();
        mStartPosition = 0;
        // No selected article leaves mArticles empty, which makes onCreate finish.
        if (selected == null) {
            return;
        }
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                // Matched by MongoID, so a selected article without one never matches and is shown
                // alone. Example: the selected article is the third of five in its section, so all
                // five are paged and mStartPosition is 2.
                if (selected.MongoID != null && selected.MongoID.equals(articles.get(i).MongoID)) {
                    mArticles.addAll(articles);
                    mStartPosition = i;
                    return;
                }
            }
        }
        // Reached when there is no list or no matching MongoID.
        mArticles.add(selected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected class ArticlesAdapter extends FragmentStatePagerAdapter {

        public ArticlesAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment_Article fragment = new Fragment_Article();
            // mArticle is a plain field, not part of the arguments Bundle, so it is lost when the
            // fragment is recreated; instantiateItem refills it.
            fragment.setArguments(new Bundle());
            fragment.mArticle = mArticles.get(position);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Pages the fragment manager restores after the activity is recreated come back
            // without their article.
            if (item instanceof Fragment_Article && ((Fragment_Article) item).mArticle == null) {
                Fragment_Article fragment = (Fragment_Article) item;
                fragment.mArticle = mArticles.get(position);
                // The restored fragment already has a view, so its content is reloaded now that
                // mArticle is set.
                if (fragment.getView() != null) {
                    fragment.loadContent();
                }
            }
            return item;
        }

        @Override
        public int getCount() {
            return mArticles.size();
        }
    }
}
