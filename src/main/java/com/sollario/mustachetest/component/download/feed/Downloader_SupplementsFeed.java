package com.sollario.mustachetest.component.download.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.mustachetest.component.Listeners;

/**
 * Downloads a zone's supplements feed (the JSON at mFeedUrl) in the background and hands the raw
 * text to the listener on the main thread (downloadFailed when it cannot be downloaded).
 */
public class Downloader_SupplementsFeed {

    public String mFeedUrl;

    public void download(Context context, final Listeners.Listener_String listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = null;
                try {
                    data = SectionsHandler.downloadString(mFeedUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final String result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.downloadFailed();
                        } else {
                            listener.downloadComplete(result);
                        }
                    }
                });
            }
        }).start();
    }
}
