package com.sollario.mustachetest.fragment;

/**
 * The page a push notification links to ("url" argument, titled with the push message). Deep
 * links often redirect on their way to the page, so its navigations stay here without the
 * open-in-browser prompt.
 */
public class Fragment_DeepLink extends Fragment_WebView {

    @Override
    protected boolean usesRedirectPrompt() {
        return false;
    }
}
