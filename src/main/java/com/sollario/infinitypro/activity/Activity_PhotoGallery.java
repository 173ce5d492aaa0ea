package com.sollario.infinitypro.activity;

import android.os.Bundle;

import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.fragment.Fragment_ImageGallery;

/**
 * An article's photo gallery. The "selectedArticle" bundle extra holds the key under which the
 * article was saved in DataHandler; the article's pictures are shown in Fragment_ImageGallery.
 */
public class Activity_PhotoGallery extends Activity_FragmentHolderPro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            final Bundle selected = getIntent().getBundleExtra("selectedArticle");
            final Object article = selected != null ? DataHandler.getInstance().get(selected.getString("selectedArticle")) : null;
            if (article instanceof Article) {
                final Bundle articleBundle = new Bundle();
                articleBundle.putSerializable(Fragment_ImageGallery.ARGS_ARTICLE, (Article) article);
                getIntent().putExtra(Fragment_ImageGallery.ARGS_ARTICLE, articleBundle);
            }
            getIntent().putExtra("loadThisFragment", Fragment_ImageGallery.class.getName());
            getIntent().putExtra("removeActionBar", true);
            getIntent().putExtra("allowRotation", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }
}
