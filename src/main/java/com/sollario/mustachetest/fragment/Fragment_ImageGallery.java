/*
 * Shows an article's pictures in a swipeable pager with a position counter. onCreateView finds the
 * pager and counter and wires the close button to the activity's back action. onActivityCreated
 * then fills mImages from the article argument and sets a state pager adapter that builds one
 * Fragment_Image per entry. showPosition keeps the counter text in step with the page on screen,
 * both on first display and on every page change.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.Image;

import java.util.ArrayList;

/**
 * An article's pictures, one Fragment_Image page each with its title and caption. The article
 * comes in the "galleryArticleObj" bundle argument; its gallery is used, or else its main image.
 */
public class Fragment_ImageGallery extends Fragment_MustacheBasic {

    public static final String ARGS_ARTICLE = "galleryArticleObj";

    protected ViewPager mViewPager;
    protected TextView mCounter;
    /**
     * Cleared and refilled in each onActivityCreated; the adapter reads this list in place for its
     * count and pages.
     */
    protected final ArrayList<Image> mImages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mViewPager = (ViewPager) rootView.findViewById(R.id.gallery_viewPager);
            mCounter = (TextView) rootView.findViewById(R.id.gallery_counter);
            rootView.findViewById(R.id.gallery_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can arrive after the fragment is detached, when getActivity
                    // returns null.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mImages.clear();
            // The article sits inside a nested bundle that is stored under the same key as the
            // article itself.
            final Bundle articleBundle = getArguments() != null ? getArguments().getBundle(ARGS_ARTICLE) : null;
            final Article article = articleBundle != null ? (Article) articleBundle.getSerializable(ARGS_ARTICLE) : null;
            if (article != null) {
                if (article.galleries != null && article.galleries.size() > 0) {
                    for (Article.GalleryItem item : article.galleries) {
                        // Gallery items without an image URL are skipped, so the page count can be
                        // lower than the gallery size.
                        if (!TextUtils.isEmpty(item.Image)) {
                            mImages.add(new Image(item.Image, item.Title, item.Caption));
                        }
                    }
                } else if (!TextUtils.isEmpty(article.Image)) {
                    mImages.add(new Image(article.Image, article.Headline, article.ImageCaption));
                }
            }

            // A FragmentStatePagerAdapter keeps fragments only for pages near the current one and
            // rebuilds the others through getItem. Using the child fragment manager ties those
            // pages to this fragment's lifecycle.
            mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    final Fragment_Image page = new Fragment_Image();
                    page.mImage = mImages.get(position);
                    page.isSelected = true;
                    return page;
                }

                @Override
                public int getCount() {
                    return mImages.size();
                }
            });
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showPosition(position);
                }
            });
            // onPageSelected is not called for the page shown first, so the counter is set once
            // here.
            showPosition(mViewPager.getCurrentItem());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showPosition(int position) {
        if (mCounter != null) {
            // Positions are zero-based, so the second of five images reads "2 / 5"; with no images
            // the counter is blank.
            mCounter.setText(mImages.isEmpty() ? "" : (position + 1) + " / " + mImages.size());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.core_fragment_image_gallery;
    }
}
