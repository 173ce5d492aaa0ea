package com.sollario.readersdk.components;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.util.ArrayList;

/**
 * Callbacks of the reader SDK. ReaderManager delivers its callbacks on the main thread.
 */
public class Listeners {

    /** One edition download: queued, progress in percent, finished or failed. */
    public interface EditionDownloadListener {
        void editionInQueue();

        void updateEditionProgress(Integer progressPercentage);

        void editionDownloadFinished();

        void editionDownloadFailed(DownloaderException ex);
    }

    /** The editions list of a publication (ReaderManager.downloadEditions). */
    public interface EditionsDownloadListener {
        void editionsDownloaded(ArrayList<EditionStub> editionStubs);

        void editionsFailed();
    }

    /** Result of a VolleyImageView request. */
    public interface ResponseObserver {
        void onSuccess(VolleyImageView imageView, Bitmap bitmap);

        void onError(VolleyImageView imageView, VolleyError error);
    }

    /** A popover page has loaded its content (pageNumber is its zero-based pager position). */
    public interface PopoverLoadedListener {
        void popoverLoaded(int pageNumber);
    }

    /** A page thumbnail was tapped: page is the page position, pageGroup the strip it belongs to. */
    public interface PageClickListener {
        void pageClicked(int page, int pageGroup);
    }
}
