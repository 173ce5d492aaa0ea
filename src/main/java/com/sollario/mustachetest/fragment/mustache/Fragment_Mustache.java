/*
 * Base for fragments that turn a content object into HTML through a JMustache template and show it
 * in the inherited WebView. onActivityCreated calls the subclass's loadContent; the subclasses
 * shown pass getTemplateString's result to loadTemplate, which rewrites and compiles the text, and
 * renderContent then executes it, queues referenced resources for download and loads the HTML.
 * getTemplateString has to run first, because it caches mFlatPlan and sets mConfigLocation, and
 * loadTemplate and renderContent both read these. After each page load, pageFinished asks the page
 * to recompute its layout through calculatecontent.
 */
package com.sollario.mustachetest.fragment.mustache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.readersdk.utils.StaticUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Fragment_Mustache extends Fragment_WebView {

    protected static final String PREFS_UNIQUEID = "uniqueId";
    protected static final String FILE_UNIQUES = "uniqueIds";

    /**
     * Static, so all instances share the value most recently loaded. Only loadUniqueId sets it.
     */
    protected static String mUniqueId;

    protected Template mTemplate;
    /**
     * Path to the current design's folder inside the cache, ending in a slash. It is null until
     * getTemplateString finds a flat plan.
     */
    protected String mConfigLocation;

    /**
     * Resolved once and then reused. If it is set beforehand, getTemplateString skips the lookup.
     */
    public AppConfig_FlatPlan mFlatPlan;

    @Override
    protected void setupWebSettings() {
        super.setupWebSettings();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Night mode makes the root view background black before any content loads. Any
            // exception here, including one from loadContent, is only printed.
            if (mMustacheApplication.mIsNightMode) {
                rootView.setBackgroundColor(Color.BLACK);
            }
            loadContent();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadUniqueId() {
        try {
            SharedPreferences uniquePrefs = getActivity().getSharedPreferences(FILE_UNIQUES,
                    Context.MODE_PRIVATE);
            mUniqueId = uniquePrefs.getString(PREFS_UNIQUEID, null);
            if (TextUtils.isEmpty(mUniqueId)) {
                // A new ID is the current Unix time in seconds followed by a number from 100000000
                // to 199999999, so the suffix always has nine digits. It is saved with commit,
                // which writes synchronously, so later calls read the same value.
                long timeStamp = Math.round(System.currentTimeMillis() / 1000L);
                mUniqueId = Long.toString(timeStamp);

                //Append a random 9-digit number.
                int randomNumber = new Random().nextInt(100000000) + 100000000;
                mUniqueId = mUniqueId + Integer.toString(randomNumber);

                SharedPreferences.Editor editor = uniquePrefs.edit();
                editor.putString(PREFS_UNIQUEID, mUniqueId);
                editor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs every time a page has loaded.
     */
    @Override
    protected void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);

        try {
            recalculate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void recalculate() {
        try {
            if (isAdded() && mWebView != null) {
                mWebView.loadUrl("javascript:calculatecontent();");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public abstract void loadContent();

    /**
     * Load the template and display this type of content
     *
     * @param content Section, Articles or SectionArticles
     */
    protected void loadTemplate(String htmlTemplate, Object content) {
        try {
            if (!TextUtils.isEmpty(htmlTemplate)) {
                if (mMustacheApplication.mIsNightMode) {
                    // Every occurrence of the design ID is suffixed; for example, "news" becomes
                    // "news-night", so references built from the ID point at the night variant. A
                    // null mFlatPlan throws here and the outer catch prints it.
                    htmlTemplate = htmlTemplate.replace(mFlatPlan.mDesignId, mFlatPlan.mDesignId + "-night");
                }
                if (htmlTemplate.contains("{{{JavascriptInit}}}")) {
                    htmlTemplate = getJavascriptInitialiser(htmlTemplate);
                }
                if (htmlTemplate.contains("{{{UNIQUE_USER_ID}}}")) {
                    loadUniqueId();
                    htmlTemplate = htmlTemplate.replace("{{{UNIQUE_USER_ID}}}", mUniqueId);
                }

                try {
                    // defaultValue("") renders missing or null variables as empty text instead of
                    // throwing. A syntax error leaves mTemplate null, so nothing is rendered.
                    mTemplate = Mustache.compiler().defaultValue("").compile(htmlTemplate);
                } catch (MustacheException mex) {
                    Log.w("TemplateLog", "Error parsing template: " + mex.getMessage());
                    mTemplate = null;
                }

                if (mTemplate != null) {
                    renderContent(content);
                } else {
                    Log.e("TemplateLog", "problem with template");
                }
            } else {
                Log.e("TemplateLog", "html template is empty / null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setup our widths and heights in our template so it can calculate our image/video height etc
     */
    protected String getJavascriptInitialiser(String htmlTemplate) {
        // Uses the WebView's measured size at this moment, which is 0 by 0 if it has not been
        // measured yet. The setTimeout defers calculatecontent until the current script has
        // finished.
        return htmlTemplate.replace("{{{JavascriptInit}}}", "setTimeout(function(){ calculatecontent(" + mWebView.getMeasuredWidth() + ", " + mWebView.getMeasuredHeight() + "); }, 1);");
    }

    protected void renderContent(Object sectionContent) {
        try {
            // An empty result loads nothing and keeps the current page.
            String renderedContent = mTemplate.execute(sectionContent);

            if (!TextUtils.isEmpty(renderedContent)) {
                //Process our images to download
                parseForImages(renderedContent);

                // The base URL is the design folder, so relative image and style paths resolve
                // inside the cache. An article whose Video names one specific external host gets
                // that host's origin instead. The last argument is a history URL built from the
                // design ID.
                String htmlLocation = "file://" + mConfigLocation;
                if (sectionContent instanceof Article) {
                    Article article = (Article)sectionContent;
                    if (!TextUtils.isEmpty(article.Video)) {
                        if (article.Video.contains("video.customer.example")) {
                            htmlLocation = "http://video.customer.example";
                        }
                    }
                }

                mWebView.loadDataWithBaseURL(htmlLocation, renderedContent, "text/html", "UTF-8", "http://" + mFlatPlan.mDesignId + ".bodge");
            }
        } catch (MustacheException mex) {
            Log.w("TemplateLog", "Error rendering template: " + mex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String getTemplateString() {
        try {
            // The SectionArticles plan is used when the app reports a custom one for this content
            // name; otherwise the subclass's content type is used.
            if (mFlatPlan == null) {
                boolean usesCustomFlatPlan = mMustacheApplication.isCustomFlatPlan("SectionArticles", getContentName());

                String section = usesCustomFlatPlan ? "SectionArticles" : getContentType();
                mFlatPlan = mMustacheApplication.getFlatPlan(section, getContentName());
            }
            if (mFlatPlan != null) {

                //Extract to file location so we can use it as base url (to pick up images)
                mConfigLocation = mMustacheApplication.mCacheDir + "/config/" + mFlatPlan.mDesignId + "/";
                File configFolder = new File(mConfigLocation);
                if (configFolder.exists()) {
                    // Reads <cache>/config/<designId>/<designId>.html. Null is returned if the
                    // plan or folder is missing or reading fails, and loadTemplate then logs an
                    // empty template.
                    return StaticUtils.loadFileAsString(mMustacheApplication, mConfigLocation + "/" + mFlatPlan.mDesignId + ".html");
                } else {
                    Log.e("TemplateLog", "Config folder not found");
                }
            } else {
                Log.e("TemplateLog", "Flatplan is null for "+getContentType());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    //Parse content for images
    //We can have <img> tags but also if we have ie: background-image.
    protected void parseForImages(String content) {
        try {
            // Nothing is queued while offline. Each match is one href, src or content attribute
            // value in double or single quotes, and exactly one group is non-null per match, which
            // the loop picks. Example: src="img/a.jpg" yields "img/a.jpg", while href="style.css"
            // is dropped by the extension filter.
            if (StaticUtils.isConnected(getContext()) && mMustacheApplication != null) {
                Pattern p = Pattern.compile("href=\"([^\">]+)|href='([^'>]+)|src=\"([^\">]+)|src='([^'>]+)|content=\"([^\">]+)|content='([^'>]+)");
                Matcher m = p.matcher(content);

                ArrayList<String> images = new ArrayList<String>();
                String imgSrc;

                while (m.find()) {
                    //Take the value inside the quotes from whichever alternative matched
                    imgSrc = null;
                    for (int i = 1; i <= m.groupCount() && imgSrc == null; i++) {
                        imgSrc = m.group(i);
                    }

                    //Lets not include files that are css, html or any other rubbish
                    if (!TextUtils.isEmpty(imgSrc) && !imgSrc.endsWith(".css") && !imgSrc.endsWith(".js") && !imgSrc.endsWith(".html") && !imgSrc.endsWith(".htm")) {
                        images.add(imgSrc);
                    }
                }

                images.trimToSize();

                if (images.size() > 0) {
                    for (String imageUrl : images) {
                        MustacheApplication.mImageHandler.makeImageRequest(imageUrl);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected abstract String getContentType();

    protected abstract String getContentName();
}
