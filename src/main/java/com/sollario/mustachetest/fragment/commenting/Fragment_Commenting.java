package com.sollario.mustachetest.fragment.commenting;

import android.os.Build;
import android.webkit.CookieManager;

import com.sollario.mustachetest.fragment.Fragment_WebView;

/**
 * An article's comments page, the "url" argument (the commenting URL with the article's id or
 * link filled in). Signing in to comment goes through redirects and third-party cookies, so both
 * are allowed and navigations stay here without the open-in-browser prompt.
 */
public class Fragment_Commenting extends Fragment_WebView {

    @Override
    protected void setupWebSettings() {
        super.setupWebSettings();
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean usesRedirectPrompt() {
        return false;
    }
}
