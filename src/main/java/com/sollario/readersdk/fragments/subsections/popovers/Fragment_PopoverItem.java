/*
 * Shows one popover article's HTML in a WebView built in onCreateView. loadContent works on a
 * background thread: it reads a file in mCachePath named by ReaderManager.hash of mDownloadUrl, or
 * downloads the text and writes that file. It then posts the text to the main thread, where
 * showContent loads it and passes pageNumber to loadedListener. updateTextSize may be called
 * before the view exists, because the percentage is kept in mTextSize and applied when mWebView is
 * made.
 */
package com.sollario.readersdk.fragments.subsections.popovers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * One popover article (HTML) of a page. It is read from the cache folder when it was downloaded
 * before, else downloaded from mDownloadUrl and cached there (its file name is added to
 * mCacheFolder). The text size is a percentage ("100" is normal).
 */
public class Fragment_PopoverItem extends Fragment {

    /**
     * Source of the HTML and also the base URL the WebView resolves the article's relative links
     * against.
     */
    public String mDownloadUrl;
    /**
     * Receives the name of each file this fragment writes to mCachePath; a null list skips the
     * record.
     */
    public ArrayList<String> mCacheFolder;
    public String mCachePath;
    public Listeners.PopoverLoadedListener loadedListener;
    public int pageNumber;
    public EditionStub edition;

    protected WebView mWebView;
    protected String mTextSize;
    protected String mHtml;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        if (mTextSize != null) {
            updateTextSize(mTextSize);
        }
        loadContent();
        return mWebView;
    }

    protected void loadContent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String html = null;
                try {
                    String fileName = ReaderManager.hash(mDownloadUrl);
                    // With no mCachePath the article is downloaded on every load and never written
                    // to disk.
                    File cached = mCachePath != null ? new File(mCachePath, fileName) : null;
                    if (cached != null && cached.exists()) {
                        html = new String(Files.readAllBytes(cached.toPath()), "UTF-8");
                    } else {
                        // A failed download throws into the catch below and leaves html null, so
                        // showContent shows nothing and the listener is not called.
                        html = SectionsHandler.downloadString(mDownloadUrl);
                        if (cached != null) {
                            cached.getParentFile().mkdirs();
                            // html is already set, so if this write fails the downloaded text is
                            // still shown; only the cache file and its mCacheFolder entry are
                            // lost.
                            Files.write(cached.toPath(), html.getBytes("UTF-8"));
                            if (mCacheFolder != null) {
                                mCacheFolder.add(fileName);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final String content = html;
                // The WebView may only be touched on the main thread, so the result is posted
                // there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showContent(content);
                    }
                });
            }
        }).start();
    }

    protected void showContent(String html) {
        try {
            // If the view was never created, mWebView is null and the loaded content is dropped.
            if (html == null || mWebView == null) {
                return;
            }
            mHtml = html;
            mWebView.loadDataWithBaseURL(mDownloadUrl, html, "text/html", "UTF-8", null);
            if (loadedListener != null) {
                loadedListener.popoverLoaded(pageNumber);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateTextSize(String textSize) {
        try {
            mTextSize = textSize;
            if (mWebView != null) {
                // setTextZoom takes a percentage, so " 120 " trims to 120 and enlarges text by a
                // fifth; a non-numeric value throws, is printed, and the zoom stays unchanged.
                mWebView.getSettings().setTextZoom(Integer.parseInt(textSize.trim()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
