package com.sollario.mustachetest.component.download.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.component.Listeners;

import org.json.JSONObject;

/**
 * Downloads one article from the article-by-key endpoint at mFeedUrl (answer {"article": {...}})
 * in the background and hands it to the listener on the main thread. The caller passes the
 * config's date formats; LastUpdated stays as the feed gives it, the same as in the section feeds.
 */
public class Downloader_DeepLinkArticle {

    public String mFeedUrl;
    public String mFormat;
    public String mShortFormat;
    public String mLongFormat;

    public void download(Context context, final Listeners.Listener_ArticleDeepLink listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Article article = null;
                try {
                    article = SectionsHandler.parseArticle(new JSONObject(SectionsHandler.downloadString(mFeedUrl)).getJSONObject("article"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final Article result = article;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (result == null) {
                                listener.downloadFailed();
                            } else {
                                listener.downloadComplete(result);
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
