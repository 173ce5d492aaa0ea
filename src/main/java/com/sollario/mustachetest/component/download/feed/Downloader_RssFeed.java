/*
 * Fetches an RSS document on a background thread and turns it into RssFeedItem objects with the
 * static parse method. The outcome is posted to the main looper, so the listener runs on the UI
 * thread. Any exception from the download or the parser leaves the result null, which the listener
 * receives as downloadFailed. A feed with no items still arrives through downloadComplete as an
 * empty list.
 */
package com.sollario.mustachetest.component.download.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.RssFeedItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Downloads the RSS 2.0 feed at mFeedUrl in the background and hands its items, as an
 * ArrayList of RssFeedItem, to the listener on the main thread (downloadFailed when the feed
 * cannot be downloaded or read).
 */
public class Downloader_RssFeed {

    public String mFeedUrl;

    public void download(Context context, final Listeners.Listener_Generic<Object> listener) {
        // The handler is created on the calling thread but bound to the main looper, so the worker
        // thread can post to it.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<RssFeedItem> items = null;
                try {
                    items = parse(SectionsHandler.downloadString(mFeedUrl));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final ArrayList<RssFeedItem> result = items;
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

    /**
     * Reads the feed's item elements: title, link, comments, pubDate, dc:creator, description,
     * content:encoded and guid.
     */
    public static ArrayList<RssFeedItem> parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        ArrayList<RssFeedItem> items = new ArrayList<RssFeedItem>();
        RssFeedItem item = null;
        // Walks the events once, holding at most one open item. A nested item start tag replaces
        // the unfinished item, and only a closing item tag adds the current item to the list.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("item".equals(name)) {
                    item = new RssFeedItem();
                } else if (item != null) {
                    if ("title".equals(name)) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag. An element that holds child elements makes it throw, which fails
                        // the whole parse.
                        item.title = parser.nextText();
                    } else if ("link".equals(name)) {
                        item.link = parser.nextText();
                    } else if ("comments".equals(name)) {
                        item.comments = parser.nextText();
                    } else if ("pubDate".equals(name)) {
                        item.pubDate = parser.nextText();
                    } else if ("dc:creator".equals(name)) {
                        item.creator = parser.nextText();
                    } else if ("description".equals(name)) {
                        item.description = parser.nextText();
                    } else if ("content:encoded".equals(name)) {
                        item.content = parser.nextText();
                    } else if ("guid".equals(name)) {
                        item.id = parser.nextText();
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
                items.add(item);
                item = null;
            }
        }
        return items;
    }
}
