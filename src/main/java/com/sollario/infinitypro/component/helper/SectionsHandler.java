/*
 * Fetches the sections feed and then each section's article feed on a background thread, parsing
 * the JSON into Section and Article objects. The result is posted to the main thread, where it
 * replaces mAvailableSections before the listener is told. Any failure discards the whole
 * download. findSection and findArticle search whatever sections were last stored.
 */
package com.sollario.infinitypro.component.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Holds the news sections. downloadSections reads the sections feed (the content_sectionsFeedUrl
 * setting), then each section's article feed, and hands the sections to the listener on the main
 * thread.
 */
public class SectionsHandler {

    protected InfinityProApplication mApplication;
    /**
     * Bound to the main looper so the results and listener calls run on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null if the string lookup fails; downloadSections then fails when building the URL and
     * reports downloadFailed.
     */
    public String mSectionsUrl;
    /**
     * Replaced whole by each successful download, not merged.
     */
    public ArrayList<Section> mAvailableSections = new ArrayList<Section>();

    public SectionsHandler(InfinityProApplication application) {
        mApplication = application;
        try {
            mSectionsUrl = application.getString(R.string.content_sectionsFeedUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the sections and their articles in the background. On success the sections become
     * mAvailableSections (through sectionsLoaded) before the listener hears of them.
     */
    public void downloadSections(final Listeners.Listener_Sections listener) {
        // Each call starts its own thread; overlapping calls each replace the sections in the
        // order their results are posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Section> sections = null;
                try {
                    // All or nothing: an exception in any feed or any section sets sections to
                    // null, so the listener hears downloadFailed and the stored sections are kept.
                    sections = new ArrayList<Section>();
                    JSONArray jsonSections = new JSONObject(downloadString(mSectionsUrl)).getJSONArray("sections");
                    for (int i = 0; i < jsonSections.length(); i++) {
                        Section section = parseSection(jsonSections.getJSONObject(i));
                        // A section without a FeedUrl is still added, with an empty article list.
                        if (!TextUtils.isEmpty(section.FeedUrl)) {
                            JSONArray jsonArticles = new JSONObject(downloadString(section.FeedUrl)).getJSONArray("articles");
                            for (int a = 0; a < jsonArticles.length(); a++) {
                                Article article = parseArticle(jsonArticles.getJSONObject(a));
                                // An article with no Section of its own takes the name of the
                                // feed's section.
                                if (TextUtils.isEmpty(article.Section)) {
                                    article.Section = section.Name;
                                }
                                section.Articles.add(article);
                            }
                        }
                        sections.add(section);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sections = null;
                }

                // Copied into a final variable so the posted Runnable can read it.
                final ArrayList<Section> result = sections;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            if (listener != null) {
                                listener.downloadFailed();
                            }
                        } else {
                            // Stored first, so a listener that calls findSection or findArticle
                            // already sees the new sections.
                            sectionsLoaded(result);
                            if (listener != null) {
                                listener.downloadComplete(result, true);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called on the main thread with freshly downloaded sections.
     */
    protected void sectionsLoaded(ArrayList<Section> sections) {
        mAvailableSections = sections;
    }

    /**
     * Case-insensitive, so "News" finds a section named "news"; the first match in list order
     * wins.
     */
    public Section findSection(String name) {
        if (name != null) {
            for (Section section : mAvailableSections) {
                if (name.equalsIgnoreCase(section.Name)) {
                    return section;
                }
            }
        }
        return null;
    }

    public Article findArticle(String mongoId) {
        if (mongoId != null) {
            for (Section section : mAvailableSections) {
                for (Article article : section.Articles) {
                    // Also case-insensitive, searching the sections in order and returning the
                    // first article whose MongoID matches.
                    if (mongoId.equalsIgnoreCase(article.MongoID)) {
                        return article;
                    }
                }
            }
        }
        return null;
    }

    private static Section parseSection(JSONObject json) {
        Section section = new Section();
        section.MongoID = string(json, "MongoID");
        section.Name = string(json, "Name");
        section.FeedUrl = string(json, "FeedUrl");
        section.Colour = string(json, "Colour");
        section.Articles = new ArrayList<Article>();
        return section;
    }

    public static Article parseArticle(JSONObject json) {
        Article article = new Article();
        article.MongoID = string(json, "MongoID");
        article.ExternalId = string(json, "ExternalId");
        // Falls back to MongoID when uniqueId is missing or JSON null.
        article.uniqueId = json.isNull("uniqueId") ? article.MongoID : json.optString("uniqueId");
        article.Section = string(json, "Section");
        article.Headline = string(json, "Headline");
        article.Summary = string(json, "Summary");
        article.Body = string(json, "Body");
        article.Author = string(json, "Author");
        article.Image = string(json, "Image");
        article.ImageCaption = string(json, "ImageCaption");
        article.Video = string(json, "Video");
        article.shareLink = string(json, "shareLink");
        article.LastUpdated = string(json, "LastUpdated");
        // Missing or non-boolean values read as false.
        article.Protected = json.optBoolean("Protected", false);
        JSONArray galleries = json.optJSONArray("galleries");
        // Without a galleries array, the article's galleries field is left as Article sets it.
        if (galleries != null) {
            article.galleries = new ArrayList<Article.GalleryItem>();
            for (int i = 0; i < galleries.length(); i++) {
                JSONObject jsonItem = galleries.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (jsonItem != null) {
                    Article.GalleryItem item = new Article.GalleryItem();
                    item.Image = string(jsonItem, "Image");
                    item.Title = string(jsonItem, "Title");
                    item.Caption = string(jsonItem, "Caption");
                    article.galleries.add(item);
                }
            }
        }
        return article;
    }

    /**
     * The text at key, or null when the key is missing or JSON null.
     */
    protected static String string(JSONObject json, String key) {
        // optString turns a non-string value into text, e.g. a number 5 becomes "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Reads the body of a GET request as UTF-8 text; an HTTP error status throws.
     */
    public static String downloadString(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both the connect and the read wait are limited to 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Reading the response code sends the request.
            int code = connection.getResponseCode();
            // Only 2xx codes pass: 204 is read as a body, while 404 throws and so fails the whole
            // sections download.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on the success and exception paths alike, releasing the connection.
            connection.disconnect();
        }
    }
}
