package com.sollario.mustachetest.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

/**
 * A web page screen. It loads the "url" argument, hands every navigation to overrideUrl, every
 * resource request to allowAppIntercept and every finished page to pageFinished, so subclasses
 * can take links and requests over. After the first page, a tapped web link asks whether to open
 * it in the browser, unless the "disableRedirectPrompt" argument is set.
 */
public class Fragment_WebView extends Fragment_MustacheBasic {

    /**
     * Keys of the text sizes in the "userPreferences" preferences; -1 or absent means not set.
     */
    public static final String PREFS_TEXTSIZE_HEADER = "textSizeHeader";
    public static final String PREFS_TEXTSIZE_OTHER = "textSizeOther";
    public static final String PREFS_TEXTSIZE_PREFERRED = "textSizePreferred";

    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    protected View rootView;
    protected WebView mWebView;
    protected Handler mHandler;
    /**
     * Set by subclasses whose page already carries its font sizes, so none are applied after load.
     */
    protected boolean mUsesPresetFontSize = false;
    protected boolean mPageLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mHandler = new Handler();
            mWebView = (WebView) rootView.findViewById(R.id.webview);
            if (mWebView != null) {
                setupWebSettings();
                mWebView.setWebChromeClient(new WebChromeClient());
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return overrideUrl(view, Uri.parse(url));
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        return allowAppIntercept(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        mPageLoaded = true;
                        pageFinished(view, url);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (mWebView != null) {
                loadUrl();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupWebSettings() {
        try {
            final WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setBuiltInZoomControls(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the "url" argument, if there is one.
     */
    protected void loadUrl() {
        try {
            final String url = getArguments() != null ? getArguments().getString("url") : null;
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decides where a navigation goes; true means it was handled here and the WebView does not load
     * it. Web links load in the WebView (after the prompt, once a page has loaded); local pages
     * stay; other schemes (mailto:, tel:, market:, ...) go to the app that handles them.
     */
    protected boolean overrideUrl(WebView view, Uri url) {
        try {
            final String scheme = url.getScheme() == null ? "" : url.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                if (mPageLoaded && usesRedirectPrompt()) {
                    promptForRedirect(url.toString());
                    return true;
                }
                return false;
            }
            if (scheme.equals("") || scheme.equals("file") || scheme.equals("about") || scheme.equals("data") || scheme.equals("javascript")) {
                return false;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, url));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    protected boolean usesRedirectPrompt() {
        return getArguments() == null || !getArguments().getBoolean("disableRedirectPrompt", false);
    }

    /**
     * Asks whether the link opens in the browser or here.
     */
    protected void promptForRedirect(final String url) {
        if (!isAdded()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(mMustacheApplication.getTranslatedString(R.string.screens_redirectPrompt))
                .setPositiveButton(mMustacheApplication.getTranslatedString(R.string.screens_openInBrowser), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMustacheApplication.openUrl(getActivity(), url);
                    }
                })
                .setNegativeButton(mMustacheApplication.getTranslatedString(R.string.screens_stayInApp), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mWebView != null) {
                            mWebView.loadUrl(url);
                        }
                    }
                })
                .show();
    }

    /**
     * Called for every resource the page requests; a non-null answer replaces the download.
     */
    protected WebResourceResponse allowAppIntercept(WebView view, String url) {
        return null;
    }

    /**
     * Called each time a page has finished loading.
     */
    protected void pageFinished(WebView view, String url) {
    }

    /**
     * The user's headline text size, or -1 when not set.
     */
    public int getHeaderTextSize() {
        return getUserPreferences().getInt(PREFS_TEXTSIZE_HEADER, -1);
    }

    /**
     * The user's body text size, or -1 when not set.
     */
    public int getOtherTextSize() {
        return getUserPreferences().getInt(PREFS_TEXTSIZE_OTHER, -1);
    }

    /**
     * The user's content text size, the app default when not set.
     */
    public int getPreferredTextSize() {
        return getUserPreferences().getInt(PREFS_TEXTSIZE_PREFERRED, mMustacheApplication.getResources().getInteger(R.integer.screens_defaultTextSize));
    }

    protected android.content.SharedPreferences getUserPreferences() {
        return mMustacheApplication.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
    }

    @Override
    protected int getLayout() {
        return R.layout.screens_fragment_webview;
    }
}
