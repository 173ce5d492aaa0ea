package com.sollario.mustachetest.fragment.commenting;

import android.text.TextUtils;

import com.sollario.mustachetest.R;

/**
 * The Muut discussion of an article: the Muut thread page of the "articleId" argument.
 */
public class Fragment_MuutCommenting extends Fragment_Commenting {

    @Override
    protected void loadUrl() {
        try {
            final String articleId = getArguments() != null ? getArguments().getString("articleId") : null;
            if (!TextUtils.isEmpty(articleId)) {
                mWebView.loadUrl(getString(R.string.urls_commenting_muut).replace("{ARTICLE_ID}", articleId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
