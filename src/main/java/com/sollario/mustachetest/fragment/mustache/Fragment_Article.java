/*
 * Displays a single Article by feeding it through the inherited Mustache template pipeline into a
 * WebView, and handles the custom links its page raises. Before compilation, getTemplateString
 * fills font, gallery and text-size placeholders by plain text replacement, so any placeholder
 * left behind is rendered empty by the compiler's default value. overrideUrl compares each link's
 * scheme with prefixes held in static fields shared by every instance, and those fields are filled
 * only after the base class has already started loading content. allowAppIntercept remembers a
 * video request so that a later tap on the video scheme can play it, and pageFinished pushes the
 * user's text sizes into the page through JavaScript.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_FontSettingNative;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class Fragment_Article extends Fragment_Mustache {

    /**
     * Holds the last requested resource whose URL contains the video host marker and ".mp4". It
     * stays null until the page requests such a file, and each later match overwrites it.
     */
    protected String mVideoUrl;

    //Prefixes to override
    protected static String mSharePrefix;
    protected static String mCommentPrefix;
    protected static String mFacebookPrefix;
    protected static String mVideoPrefix;
    protected static String mIntentPrefix;
    protected static String mGalleryPrefix;

    /**
     * Must be set before the base onActivityCreated triggers loadContent, or nothing is rendered.
     */
    public Article mArticle;

    @Override
    protected int getLayout() {
        return R.layout.fragment_mustache_article;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after super.onActivityCreated, which has already called loadContent. Until
        // these fields are set they are null, and equalsIgnoreCase(null) is false, so no custom
        // scheme matches. A failure on one resource leaves it and every field read after it unset.
        try {
            mSharePrefix = mApplication.getString(R.string.content_urlSharePrefix);
            mCommentPrefix = getString(R.string.content_urlCommentPrefix);
            mFacebookPrefix = getString(R.string.content_urlFacebookPrefix);
            mVideoPrefix = getString(R.string.content_urlVideoPrefix);
            mIntentPrefix = getString(R.string.content_urlIntentPrefix);
            mGalleryPrefix = getString(R.string.content_urlGalleryPrefix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Load the template and display this type of content
     */
    @Override
    public void loadContent() {
        try {
            if (mArticle != null) {
                loadTemplate(getTemplateString(), mArticle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean overrideUrl(WebView view, Uri url) {
        try {
            // The checks run in this order and the first hit wins. A URL with no scheme throws
            // here, the outer catch prints it, and the URL goes to the base class. Returning true
            // stops the WebView from loading the URL itself.
            if (url.getScheme().equalsIgnoreCase(mSharePrefix)) {
                mMustacheApplication.share(view.getContext(), mArticle.shareLink, mArticle.Headline);
                return true;
            } else if (url.toString().startsWith("file://" + mMustacheApplication.mCacheDir)) {
                return true;
            } else if (url.getScheme().equalsIgnoreCase(mCommentPrefix)) {
                mMustacheApplication.loadComments(view.getContext(), mArticle);
                return true;
            } else if (url.getScheme().equalsIgnoreCase(mFacebookPrefix)) {
                mMustacheApplication.loadFacebookComments(view.getContext(), mArticle);
                return true;
            } else if (url.getScheme().equalsIgnoreCase(mVideoPrefix)) {
                // Without a captured video URL the tap is still consumed but does nothing.
                if (!TextUtils.isEmpty(mVideoUrl)) {
                    mMustacheApplication.loadVideo(view.getContext(), mVideoUrl);
                }
                return true;
            } else if (url.getScheme().equalsIgnoreCase(mIntentPrefix)) {
                try {
                    PackageManager packageManager = getActivity().getPackageManager();
                    // The following lines force the browsable category, drop any explicit
                    // component and selector, and strip the URI read/write grant flags. As a
                    // result, only activities that accept browsable intents can be chosen, and no
                    // URI permissions go with the intent.
                    Intent intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // When no activity resolves, the code first loads the browser_fallback_url
                    // extra in this WebView, then tries a store listing for the intent's package.
                    // If neither applies, or the URI fails to parse, control falls through to the
                    // base class.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivity(intent);
                        return true;
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            mWebView.loadUrl(fallbackUrl);
                            return true;
                        }

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        if (marketIntent.resolveActivity(packageManager) != null) {
                            getActivity().startActivity(marketIntent);
                            return true;
                        }
                    }
                } catch (URISyntaxException ex) {
                }
            } else if (url.getScheme().equalsIgnoreCase(mGalleryPrefix)) {
                mMustacheApplication.showImageGallery(getActivity(), mArticle);
                return true;
            } else if (url.getScheme().equalsIgnoreCase("file")) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.overrideUrl(view, url);
    }

    /**
     * Grab html and inject any user preferences to the template.
     */
    @Override
    protected String getTemplateString() {
        String html = super.getTemplateString();
        try {
            if (!TextUtils.isEmpty(html)) {
                //Make article adjustments.
                //Do android specific fonts here.

                //First set the native fonts, old way of doing it.
                if (mMustacheApplication.mAppConfigRoot.mFonts != null) {
                    //We have settings.
                    //First check if old Native fonts exist,
                    if (mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts == null && mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts == null) {
                        //Newer fonts?
                        ArrayList<AppConfig_FontSetting> fonts = mMustacheApplication.mAppConfigRoot.mFonts.mArticleFonts;
                        // Per-placeholder settings are used only when both legacy header and main
                        // settings are absent. Each entry becomes its size in points; for example,
                        // placeholder Caption with size 12 turns "{{{Caption}}}" into "12pt".
                        if (fonts != null && fonts.size() > 0) {
                            for (AppConfig_FontSetting singleFont : fonts) {
                                html = html.replace("{{{" + singleFont.mPlaceholder + "}}}", Integer.toString(singleFont.mSize) + "pt");
                            }
                        }
                    } else {
                        //Using old way of fonts.
                        if (mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts != null) {
                            // Legacy settings fill fixed placeholders with the size in points, a
                            // font file path under the cache's config folder, and the font name.
                            // The header and main settings are applied independently.
                            AppConfig_FontSettingNative settingNative = mMustacheApplication.mAppConfigRoot.mFonts.mHeaderFonts;
                            html = html.replace("{{{Font-Size-Header}}}", Integer.toString(settingNative.mFontSize) + "pt");
                            html = html.replace("{{{Font-File-Header}}}", mMustacheApplication.mCacheDir + "/config" + settingNative.mFontURL);
                            html = html.replace("{{{Font-Name-Header}}}", settingNative.mFontName);
                        }
                        if (mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts != null) {
                            AppConfig_FontSettingNative settingNative = mMustacheApplication.mAppConfigRoot.mFonts.mOtherFonts;
                            html = html.replace("{{{Font-Size-Main}}}", Integer.toString(settingNative.mFontSize) + "pt");
                            html = html.replace("{{{Font-File-Main}}}", mMustacheApplication.mCacheDir + "/config" + settingNative.mFontURL);
                            html = html.replace("{{{Font-Name-Main}}}", settingNative.mFontName);
                        }
                    }
                }

                // The gallery block gets CSS display flex only when there are two or more
                // galleries; with one or none it is hidden.
                if (mArticle.galleries != null && mArticle.galleries.size() > 1) {
                    html = html.replace("{{GALLERY-DISPLAY}}", "flex");
                } else {
                    html = html.replace("{{GALLERY-DISPLAY}}", "none");
                }

                // Example: getOtherTextSize returns -1 and the preferred size is 16, so
                // "{{{fontsize}}}" becomes "16", with no unit.
                int size = getOtherTextSize();
                if (size < 0) {
                    size = getPreferredTextSize();
                }
                html = html.replace("{{{fontsize}}}", String.valueOf(size));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return html;
    }

    @Override
    protected String getContentType() {
        return "Articles";
    }

    @Override
    protected String getContentName() {
        // Selects the flat plan. A null mArticle throws inside getTemplateString, which catches it
        // and returns null.
        return mArticle.Section;
    }

    @Override
    protected WebResourceResponse allowAppIntercept(WebView view, String url) {
        try {
            // Runs for each resource the WebView requests. It only records the URL and always
            // leaves the response to the base class.
            if (url.contains("thirdpresence") && url.contains(".mp4")) {
                mVideoUrl = url;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.allowAppIntercept(view, url);
    }

    @Override
    protected void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);

        try {
            // super.pageFinished has already asked the page to recalculate its layout.
            if (!mUsesPresetFontSize) {
                updateFontSize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            // Pauses the WebView while the fragment is not the visible page and resumes it when it
            // becomes visible. Before the view exists, the hint only reaches super.
            if (mWebView != null) {
                if (isVisibleToUser) {
                    mWebView.onResume();
                } else {
                    mWebView.onPause();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Header and body sizes go independently to resizeHeader and resizeBody, with any value of
     * zero or more counting as custom. Only when neither is custom does resize receive the
     * preferred size. Example: header 20 and body -1 call resizeHeader(20) alone.
     */
    public void updateFontSize() {
        boolean headlineUpdated = false, bodyTextUpdated = false;
        try {
            //First get our settings
            int customHeaderSize = getHeaderTextSize();
            if (customHeaderSize > -1) {
                mWebView.loadUrl("javascript:resizeHeader(" + Integer.toString(customHeaderSize) + ");");
                headlineUpdated = true;
            }

            int customBodySize = getOtherTextSize();
            if (customBodySize > -1) {
                mWebView.loadUrl("javascript:resizeBody(" + Integer.toString(customBodySize) + ");");
                bodyTextUpdated = true;
            }

            if (!headlineUpdated && !bodyTextUpdated) {
                //Get content size
                int contentSize = getPreferredTextSize();
                mWebView.loadUrl("javascript:resize(" + Integer.toString(contentSize) + ");");
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
