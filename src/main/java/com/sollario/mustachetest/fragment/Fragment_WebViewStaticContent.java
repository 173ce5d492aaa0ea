package com.sollario.mustachetest.fragment;

import android.text.TextUtils;

/**
 * Shows the HTML passed in the ARGS_HTML_CONTENT argument instead of loading a URL.
 */
public class Fragment_WebViewStaticContent extends Fragment_WebView {

    public static final String ARGS_HTML_CONTENT = "htmlContent";

    @Override
    protected void loadUrl() {
        try {
            final String html = getArguments() != null ? getArguments().getString(ARGS_HTML_CONTENT) : null;
            if (!TextUtils.isEmpty(html)) {
                mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
