/*
 * Shows one RSS article in the WebView provided by Fragment_WebView, with a loading spinner over
 * it. onCreateView finds the spinner views and tints the spinner with the configured Header
 * background colour. loadUrl opens the link of mRssFeedItem and does nothing while that field is
 * null, so the item must be assigned first. When the page finishes loading,
 * spinnerVisibility(true) posts a task to the inherited handler that hides the spinner container.
 */
package com.sollario.mustachetest.fragment.rssfeed;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.object.RssFeedItem;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;

import java.util.HashMap;
import java.util.Set;

public class Fragment_RssArticle extends Fragment_WebView {

    /**
     * The actual RssFeedItem the Fragment is representing
     */
    public RssFeedItem mRssFeedItem = null;

    /**
     * The loading spinner container
     */
    protected ViewGroup mSpinnerContainer;

    /**
     * The loading spinner
     */
    protected ProgressBar mSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            this.mSpinnerContainer = (ViewGroup) rootView.findViewById(R.id.webview_loadingSpinnercontainer);
            this.mSpinner = (ProgressBar) rootView.findViewById(R.id.webview_loadingSpinner);
            if (mSpinner != null && this.mMustacheApplication.mAppConfigRoot != null) {
                // Tint the spinner with the header background colour, if one is configured
                int backgroundColour = -1;
                if(this.mMustacheApplication.mAppConfigRoot.mColourScheme != null && this.mMustacheApplication.mAppConfigRoot.mColourScheme.size() > 0) {
                    HashMap<String, AppConfig_ColourScheme> colourSchemeHashMap = this.mMustacheApplication.mAppConfigRoot.mColourScheme;
                    AppConfig_ColourScheme colourScheme = null;
                    Set<String> keys = colourSchemeHashMap.keySet();
                    // The key match ignores case, so "header" or "HEADER" also count. If more than
                    // one key matches, the last one visited wins, and HashMap gives no iteration
                    // order.
                    for (String key : keys) {
                        if (key.equalsIgnoreCase("Header")) {
                            colourScheme = colourSchemeHashMap.get(key);
                        }
                        // colourScheme is declared outside the loop, so once a Header entry is
                        // found its colour is kept through the remaining keys.
                        if (colourScheme != null && colourScheme.mBackgroundColour != -1) {
                            backgroundColour = colourScheme.mBackgroundColour;
                        }
                    }
                }
                if (backgroundColour != -1) {
                    // MULTIPLY combines the colour with the drawable's own pixels rather than
                    // replacing them.
                    mSpinner.getIndeterminateDrawable().setColorFilter(backgroundColour, PorterDuff.Mode.MULTIPLY);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    protected void loadUrl() {
        try {
            if (this.mRssFeedItem != null) {
                String url = this.mRssFeedItem.link;
                // Any exception raised while loading is printed and swallowed, so a failed load
                // leaves the WebView as it was.
                this.mWebView.loadUrl(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);
        try {
            // true means hide, so the spinner container goes GONE once the page has loaded.
            spinnerVisibility(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides or shows spinner container
     * @param hideSpinner true to hide spinner
     */
    protected void spinnerVisibility(final boolean hideSpinner){
        try {
            // Nothing is posted while the fragment is detached or has no handler, so the
            // visibility change is silently dropped.
            if(isAdded() && getActivity() != null && this.mHandler != null){
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The checks are repeated here because the fragment can detach between
                            // posting the task and the task running.
                            if(isAdded() && getActivity() != null && mSpinnerContainer != null){
                                int visibility = View.VISIBLE;
                                if(hideSpinner){
                                    visibility = View.GONE;
                                }
                                mSpinnerContainer.setVisibility(visibility);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected int getLayout() {
        // This layout must contain webview_loadingSpinnercontainer and webview_loadingSpinner, or
        // the spinner fields stay null and the spinner code is skipped.
        return R.layout.fragment_rssfeed_article;
    }
}
