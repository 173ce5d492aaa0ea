/*
 * Shows saved reader pages and editions in a RecyclerView, with a separate downloading row for
 * editions that ReaderManager reports as still downloading. getItemViewType marks such editions as
 * type 1. onCreateViewHolder inflates the downloading card for them. onBindViewHolder fills in the
 * title, thumbnail, progress and cancel button, then calls assignListener. assignListener keeps
 * one download listener per edition GUID, points it at the holder that last bound that edition,
 * and starts the download through ReaderManager. The listener callbacks store progress and post
 * view updates to that holder; finish and failure refresh the row by its item's position.
 * getContentImage must run before loadImage for the same item, because loadImage reads the page
 * that getContentImage stored in a shared field.
 */
package com.sollario.infinitypro.adapter.reader;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles only view type 1 and DownloadingContentHolder rows itself; every other type, holder and
 * content kind is passed to the base class.
 */
public class Adapter_SavedContentPro extends Adapter_Basic_SavedContent {

    /**
     * Written on every getContentImage call: the SavedReaderPage it was given, or null for any
     * other item.
     */
    private SavedReaderPage savedReaderPage;

    public float mImageheight = -1;
    /**
     * URL template read once at construction; getContentImage replaces its placeholders in a new
     * string, so the template itself stays unchanged.
     */
    protected String mDefaultImage = ReaderManager.getString(R.string.urls_editionPageImage);
    /**
     * Maps an edition GUID to the listener made for it, so binding the same edition again reuses
     * one listener instead of creating a new one on each bind.
     */
    protected HashMap<String, Object> mDownloadListeners;
    /**
     * Keyed by listener instance; each callback finds its own row here by looking up this. A
     * failed download removes its entry, and the next bind adds a fresh one.
     */
    protected HashMap<Object, Object[]> mDownloadListenersMap;
    /**
     * Edition GUID to the last percentage reported. updateEditionProgress writes it and
     * onBindViewHolder reads it, so a recycled or rebound row shows current progress at once.
     */
    protected HashMap<String, Integer> mDownloadProgress;
    /**
     * One listener shared by every cancel button; the item and holder it acts on come from tags
     * that onBindViewHolder sets on the button.
     */
    protected View.OnClickListener mCancelClickListener;

    /**
     * Setup runs inside a try block, so an exception is printed rather than thrown, and any map
     * not yet created stays null.
     */
    public Adapter_SavedContentPro(final InfinityProApplication _application) {
        super(_application);

        try {
            mDownloadListeners = new HashMap<>();
            mDownloadListenersMap = new HashMap<>();
            mDownloadProgress = new HashMap<>();
            // This takes a copy of the progress known at construction, so rows bound before the
            // first callback still show the last reported percentage; the callbacks keep it current.
            if (ReaderManager.mEditionProgress != null && ReaderManager.mEditionProgress.size() > 0) {
                mDownloadProgress.putAll(ReaderManager.mEditionProgress);
            }

            mCancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Both tags are set on the cancel button during bind; a button with no
                        // holder tag fails the instanceof check and nothing happens.
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag(R.id.savedItem_viewHolder);
                        Object savedContent = v.getTag(R.id.savedItem_content);
                        if (holder instanceof DownloadingContentHolder) {
                            if (savedContent instanceof EditionStub) {
                                EditionStub downloadingEdition = (EditionStub) savedContent;
                                // ReaderManager is asked to cancel by edition and publication
                                // GUID. The row is then removed from the list even if the item is
                                // not an EditionStub.
                                ReaderManager.cancelEditionDownload(downloadingEdition.mEditionGuid, downloadingEdition.mPubGuid);
                            }

                            //Remove edition from adapter
                            int position = mSavedContent.indexOf(savedContent);
                            // The position is taken before removal because notifyItemRemoved needs
                            // the index the item had; after remove, indexOf would no longer find
                            // it.
                            mSavedContent.remove(savedContent);
                            notifyItemRemoved(position);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked again on every call, so once ReaderManager stops reporting the edition as
     * downloading, a notifyItemChanged makes the row take the base class's type. Any other
     * content, or any exception, also falls back to the base type.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            Object content = mSavedContent.get(position);
            if (content instanceof EditionStub) {
                EditionStub downloadingEdition = (EditionStub) content;
                if (ReaderManager.isDownloadingEdition(downloadingEdition.mEditionGuid, downloadingEdition.mPubGuid)) {
                    return 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // If inflation throws, the base class is asked for a holder for the same view type.
        if (viewType == 1) {
            try {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reader_downloadingitem, parent, false);
                // The long-click listener is attached here, while the holder constructor ends by
                // clearing the item view's click listener. Downloading rows therefore respond to
                // long click and the cancel button, not to a plain tap on the row.
                itemView.setOnLongClickListener(mArticleLongClickListener);
                return new DownloadingContentHolder(itemView, mArticleClickListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fills a downloading row. Holders of any other class go to the base bind. The whole body
        // is guarded, so a failure leaves the row partly filled instead of throwing.
        try {
            if (holder instanceof DownloadingContentHolder) {

                DownloadingContentHolder articleViewHolder = (DownloadingContentHolder) holder;
                Object savedContent = mSavedContent.get(position);

                //Assign content to holder view
                holder.itemView.setTag(R.id.savedContent_object, savedContent);
                holder.itemView.setTag(R.id.savedContent_position, position);

                //Set content title
                loadText(articleViewHolder.titleTextView, getContentTitle(savedContent));

                String imagePath = getContentImage(savedContent);
                String saveLocation = getContentPath(savedContent);
                // Cached thumbnail path: the item's save folder from getContentPath plus
                // ReaderManager's hash of the remote image URL.
                String localImagePath = saveLocation + ReaderManager.hash(imagePath);

                EditionStub downloadingEdition = null;
                if (savedContent instanceof EditionStub) {
                    downloadingEdition = (EditionStub) savedContent;
                }

                // A cached thumbnail file wins. Only an edition falls back to the remote URL,
                // loaded with that edition's decryption key. Any other item with no cached file
                // keeps whatever image the view already had.
                if (thumbnailExists(localImagePath)) {
                    articleViewHolder.imageView.setTag(localImagePath);
                    InfinityProApplication.mImageHandler.loadBitmap(localImagePath, articleViewHolder.imageView);
                } else if (downloadingEdition != null) {
                    // A load still pending for this recycled view is cancelled before its tag and
                    // request are replaced.
                    InfinityProApplication.mImageHandler.cancelLoading(articleViewHolder.imageView);
                    articleViewHolder.imageView.setTag(imagePath);
                    InfinityProApplication.mImageHandler.loadImage(articleViewHolder.imageView, imagePath, true, EncryptionUtils.getDecryptionKey(downloadingEdition.mEditionGuid, downloadingEdition.mPubGuid));
                }

                //Check if content item is selected
                if (mSelected.indexOfKey(position) >= 0) {
                    articleViewHolder.titleTextView.setSelected(true);
                    articleViewHolder.itemView.setSelected(true);
                } else {
                    articleViewHolder.titleTextView.setSelected(false);
                    articleViewHolder.itemView.setSelected(false);
                }

                //Assign listener
                if (savedContent instanceof EditionStub) {
                    articleViewHolder.cancelButton.setOnClickListener(mCancelClickListener);
                    articleViewHolder.cancelButton.setTag(R.id.savedItem_content, savedContent);
                    articleViewHolder.cancelButton.setTag(R.id.savedItem_viewHolder, articleViewHolder);

                    // Runs on every bind. It reuses or creates the edition's listener, repoints it
                    // at this holder and asks ReaderManager to download the edition with it.
                    assignListener(downloadingEdition, articleViewHolder, position, articleViewHolder.cancelButton);

                    // Progress seen earlier, either copied in the constructor or stored by a
                    // callback, is restored here. For example, a stored 40 shows the text "40%"
                    // and sets the bar to 40.
                    if (mDownloadProgress != null && mDownloadProgress.containsKey(downloadingEdition.mEditionGuid)) {
                        Integer progress = mDownloadProgress.get(downloadingEdition.mEditionGuid);

                        if (articleViewHolder.progressText != null) {
                            articleViewHolder.progressText.setTextColor(Color.WHITE);
                            articleViewHolder.progressText.setText(progress + "%");

                            // From 95 up, the text is hidden and only the bar shows progress. For
                            // example, 97 sets the bar to 97 with no label.
                            if (progress >= 95) {
                                articleViewHolder.progressText.setVisibility(View.GONE);
                            } else {
                                articleViewHolder.progressText.setVisibility(View.VISIBLE);

                                if (articleViewHolder.progressBar != null) {
                                    RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) articleViewHolder.progressText.getLayoutParams();
                                    int measuredHeight = articleViewHolder.progressBar.getMeasuredHeight();
                                    int heightProgress = Math.round((progress / 100f) * measuredHeight);
                                }
                            }
                        }

                        if (articleViewHolder.progressBar != null) {
                            articleViewHolder.progressBar.setProgress(progress);
                        }
                    } else {
                        // No progress is known for this edition yet, so the row starts at "0%"
                        // with an empty bar.
                        if (articleViewHolder.progressText != null) {
                            articleViewHolder.progressText.setTextColor(Color.WHITE);
                            articleViewHolder.progressText.setText("0%");
                        }
                        articleViewHolder.progressBar.setProgress(0);
                        articleViewHolder.progressText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                super.onBindViewHolder(holder, position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects a non-null item, since its GUID is the key into both maps. Any exception is printed,
     * which also means the download is not started.
     */
    protected void assignListener(EditionStub item, DownloadingContentHolder holder, int position, TextView cancelTextView) {
        try {
            Listeners.EditionDownloadListener listener = (Listeners.EditionDownloadListener) mDownloadListeners.get(item.mEditionGuid);
            if (listener == null) {
                // Built once per edition GUID. The callbacks capture the item from this first
                // bind, and later binds reuse the listener, so progress is always stored under
                // that same GUID.
                listener = new Listeners.EditionDownloadListener() {

                    @Override
                    public void editionInQueue() {
                        Log.w("Avery", "SavedContent: edition queued");
                    }

                    @Override
                    public void updateEditionProgress(Integer progress) {
                        try {
                            // Progress is stored before any view work, so a later bind can restore
                            // it even when no holder is linked or the row is off screen.
                            mDownloadProgress.put(item.mEditionGuid, progress);
                            if (mDownloadListenersMap != null) {
                                // Slot 1 holds whichever holder last bound this edition, as the
                                // most recent assignListener call wrote it.
                                Object[] arrayInfo = mDownloadListenersMap.get(this);
                                final DownloadingContentHolder holder = (DownloadingContentHolder) arrayInfo[1];
                                final CircularProgressBar progressBar = holder.progressBar;
                                if (progressBar != null) {
                                    // post queues the change on the UI thread that owns the view,
                                    // whichever thread delivered the callback.
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The style handler sets the colour for this
                                            // percentage before the bar animates to it.
                                            application.mStyleHandler.setProgressColor(progressBar, progress);
                                            animateProgressBar(progressBar, progress);
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                if (holder.progressText != null) {
                                    holder.progressText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (holder.progressText instanceof TextView) {
                                                    holder.progressText.setText(String.valueOf(progress) + "%");
                                                    holder.progressText.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFinished() {
                        try {
                            if (mDownloadListenersMap != null) {
                                Object[] params = mDownloadListenersMap.get(this);
                                if (params != null) {
                                    // The edition's row, found by its item in slot 0 (rows above it
                                    // may have been removed since the last bind), is refreshed so
                                    // getItemViewType can switch it to the finished layout.
                                    int position = mSavedContent.indexOf(params[0]);
                                    if (position >= 0) {
                                        notifyItemChanged(position);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFailed(final DownloaderException exception) {

                        try {
                            // The error name is logged only in debug builds.
                            if (Consts.isDebug) {
                                Log.w("Avery", "Exception: " + exception.error().name());
                            }

                            if (mDownloadListenersMap != null) {
                                Object[] params = mDownloadListenersMap.get(this);
                                if (params != null) {
                                    final DownloadingContentHolder holder = (DownloadingContentHolder) params[1];
                                    final CircularProgressBar progressBar = holder.progressBar;
                                    if (progressBar != null) {
                                        progressBar.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {

                                                    // Every failure turns the bar dark red. A cancelled
                                                    // request gets no toast, while any other error shows
                                                    // the translated failure message.
                                                    progressBar.setProgressColor(progressBar.getResources().getColor(R.color.red_dark));
                                                    if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                                        Toast.makeText(progressBar.getContext(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    // The row is found by its item rather than the stored
                                    // position, and is skipped if the item is no longer in the
                                    // list.
                                    int position = mSavedContent.indexOf(params[0]);
                                    if (position >= 0) {
                                        notifyItemChanged(position);
                                    }
                                    // Later finish or failure callbacks from this listener now
                                    // find no entry and skip the view work, until the next bind of
                                    // this edition adds a new array.
                                    mDownloadListenersMap.remove(this);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                };
                mDownloadListeners.put(item.mEditionGuid, listener);

            }

            // Listener and holder are linked by this array: slot 0 is the item, 1 the holder, 2
            // the adapter position and 3 the cancel view. The callbacks read slots 0 and 1 by
            // index, so the order must not change. Every bind overwrites the entry, so progress
            // always goes to the holder that most recently showed this edition, even after
            // recycling.
            Object[] listenerArray = mDownloadListenersMap.get(listener);

            // The array is created only on the first bind for this listener and then overwritten
            // in place.
            if (listenerArray == null) {
                listenerArray = new Object[4];
            }

            listenerArray[0] = item;
            listenerArray[1] = holder;
            listenerArray[2] = position;
            listenerArray[3] = cancelTextView;
            mDownloadListenersMap.put(listener, listenerArray);

            // Called with the same listener on each bind of a downloading row.
            ReaderManager.downloadEdition(item, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the page name for a SavedReaderPage, mName for an EditionStub, and null for anything
     * else or on an exception.
     */
    @Override
    protected String getContentTitle(Object savedContent) {
        String output = null;
        try {
            if (savedContent instanceof SavedReaderPage) {
                SavedReaderPage pageItem = (SavedReaderPage) savedContent;
                output = pageItem.name;
            } else if (savedContent instanceof EditionStub) {
                EditionStub edition = (EditionStub) savedContent;
                output = edition.mName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return output;
    }

    /**
     * Below 50, the "progress" property is animated from its current value over 1000 ms with a
     * decelerating curve; at 50 or above, it is set at once. For example, 30 eases to 30 over one
     * second, while 80 jumps straight to 80.
     */
    protected void animateProgressBar(CircularProgressBar progressBar, int progress) {
        try {
            if (progress < 50) {
                ObjectAnimator objAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
                objAnimator.setDuration(1000);
                objAnimator.setInterpolator(new DecelerateInterpolator());
                objAnimator.start();
            } else {
                progressBar.setProgress(progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads application, mTintColour and mTypeface from the enclosing
     * adapter.
     */
    public class DownloadingContentHolder extends SavedContentHolder {
        public CircularProgressBar progressBar;
        public TextView progressText;
        public TextView cancelButton;

        public DownloadingContentHolder(View itemView, com.sollario.infinitypro.component.Listeners.Listener_SavedClickListener clickListener) {
            super(itemView, clickListener);

            try {
                titleTextView = (TextView) itemView.findViewById(R.id.savedContent_title);
                imageView = (ImageView) itemView.findViewById(R.id.savedContent_imageView);
                progressBar = (CircularProgressBar) itemView.findViewById(R.id.editionContent_progressBar);
                cancelButton = (TextView) itemView.findViewById(R.id.cancel_btn);
                divider = itemView.findViewById(R.id.savedContent_divider);

                // The stroke is 8 dp converted to pixels; for example, a density of 2.0 gives 16
                // px.
                float density = itemView.getContext().getResources().getDisplayMetrics().density;
                progressBar.setStrokeWidth((int) (8f * density));
                progressBar.setShowRemaining(false);

                // The same dimension is used for both width and height, so the bar is a square
                // centred in its parent.
                int progressBarSize = (int) itemView.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                progressBar.setLayoutParams(layoutParams);
                // The maximum is 100, so stored percentages go straight to setProgress without
                // scaling.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressText = (TextView) itemView.findViewById(R.id.editionContent_progressText);
                if (progressText != null) {
                    progressText.setTextColor(Color.WHITE);
                }

                application.mStyleHandler.applyBackgroundSelected(itemView, false);

                // In content-edition mode, the divider uses the header background colour and the
                // title gets a colour selector built from the tint and that header colour.
                // Otherwise the title uses the plain tint.
                if (application.mIsContentEdition) {
                    application.mStyleHandler.applyBackgroundSelected(itemView, false);
                    int alteredCol = application.mStyleHandler.getHeaderBackgroundColour();
                    application.mStyleHandler.applyBackgroundSelected(divider, alteredCol, true);
                    ColorStateList colorStateList = application.mStyleHandler.selectorText(mTintColour, alteredCol, alteredCol);
                    titleTextView.setTextColor(colorStateList);
                } else {
                    titleTextView.setTextColor(mTintColour);
                }
                titleTextView.setTypeface(mTypeface);
                cancelButton.setTypeface(mTypeface);

                // Clears the whole-row click, leaving the cancel button as the row's tap target.
                itemView.setOnClickListener(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a remote image URL. A saved page with a thumbnail id uses the template. A page with a
     * page number uses that page. Everything else uses page 1 of its edition, or empty GUIDs when
     * there is no edition. Any exception yields null.
     */
    @Override
    protected String getContentImage(Object savedContent) {
        String output = null;
        try {

            boolean isEncrypted = false;
            String pubGuid = "";
            String editionGuid = "";
            int pageNumber = 1;

            // loadImage, called next for the same item, branches on the SavedReaderPage seen here:
            // null for any other item.
            savedReaderPage = null;
            if (savedContent instanceof SavedReaderPage) {
                savedReaderPage = (SavedReaderPage) savedContent;
                isEncrypted = savedReaderPage.isEncrypted;

                // For example, the id "ab12" gives {PAGE_ID_0} = "a", {PAGE_ID_1} = "b" and
                // {PAGE_ID} = "ab12". A one-character id makes the second substring throw, so the
                // catch returns null.
                if (!TextUtils.isEmpty(savedReaderPage.thumbnailPageIdentifier)) {
                    output = mDefaultImage;

                    output = output.replace("{PAGE_ID_0}", savedReaderPage.thumbnailPageIdentifier.substring(0, 1));
                    output = output.replace("{PAGE_ID_1}", savedReaderPage.thumbnailPageIdentifier.substring(1, 2));
                    output = output.replace("{PAGE_ID}", savedReaderPage.thumbnailPageIdentifier);

                    return output;
                } else if (savedReaderPage.pageNumber != -1) {
                    Map<String, String> params = new HashMap<>();
                    params.put("eid", savedReaderPage.editionGuid);
                    params.put("pbid", savedReaderPage.publicationGuid);
                    params.put("pnum", Integer.toString(savedReaderPage.pageNumber));
                    params.put("h", ReaderManager.mEditionCoverSize);

                    output = EncryptionUtils.getImageURL(isEncrypted, params);
                    return output;
                }
            } else if (savedContent instanceof EditionStub) {
                EditionStub savedEdition = (EditionStub) savedContent;
                pubGuid = savedEdition.mPubGuid;
                editionGuid = savedEdition.mEditionGuid;
                isEncrypted = savedEdition.mIsEncrypted;
            }

            // Reached in three cases. An EditionStub gets its cover (page 1). A SavedReaderPage
            // with neither a thumbnail id nor a page number gets empty GUIDs, page 1 and its own
            // encryption flag. Any other object gets empty GUIDs, unencrypted.
            Map<String, String> params = new HashMap<>();
            params.put("eid", editionGuid);
            params.put("pbid", pubGuid);
            params.put("pnum", Integer.toString(pageNumber));
            params.put("h", ReaderManager.mEditionCoverSize);

            output = EncryptionUtils.getImageURL(isEncrypted, params);
        } catch (Exception ex) {
            ex.printStackTrace();
            output = null;
        }
        return output;
    }

    /**
     * For a saved page, it looks for a cached file under filesDir/pdfs/<publication GUID>/<edition
     * GUID>/, named by the hash of the URL. If the file exists, it loads it with the edition's
     * decryption key; otherwise the base class fetches the URL.
     */
    @Override
    protected void loadImage(ImageView imageView, String imageUrl) {
        try {
            if (savedReaderPage != null) {
                if (imageView != null) {
                    try {
                        InfinityProApplication.mImageHandler.cancelLoading(imageView);

                        if (!TextUtils.isEmpty(imageUrl)) {

                            String savedLocation = application.getFilesDir() + "/pdfs/" + savedReaderPage.publicationGuid + "/" + savedReaderPage.editionGuid + "/";
                            // URLs containing get_image.aspx are used as given. Any other URL,
                            // such as one filled from the thumbnail template, is replaced by the
                            // page URL built from edition, publication and page number.
                            if (imageUrl.contains("get_image.aspx")) {
                                imageView.setTag(imageUrl);
                                String locationOnDevice = savedLocation + ReaderManager.hash(imageUrl);

                                File imageLocation = new File(locationOnDevice);
                                if (imageLocation.exists()) {
                                    //Assign image to image view
                                    InfinityProApplication.mImageHandler.loadImage(imageView, imageUrl, locationOnDevice, EncryptionUtils.getDecryptionKey(savedReaderPage.editionGuid, savedReaderPage.publicationGuid));
                                } else {
                                    super.loadImage(imageView, imageUrl);
                                }
                            } else {
                                Map<String, String> params = new HashMap<>();
                                params.put("eid", savedReaderPage.editionGuid);
                                params.put("pbid", savedReaderPage.publicationGuid);
                                params.put("pnum", Integer.toString(savedReaderPage.pageNumber));
                                params.put("h", ReaderManager.mEditionCoverSize);

                                String imgUrl = EncryptionUtils.getImageURL(savedReaderPage.isEncrypted, params);
                                imageView.setTag(imgUrl);

                                String locationOnDevice = savedLocation + ReaderManager.hash(imgUrl);
                                File imageLocation = new File(locationOnDevice);
                                if (imageLocation.exists()) {
                                    //Assign image to image view
                                    InfinityProApplication.mImageHandler.loadImage(imageView, imgUrl, locationOnDevice, EncryptionUtils.getDecryptionKey(savedReaderPage.editionGuid, savedReaderPage.publicationGuid));
                                } else {
                                    super.loadImage(imageView, imgUrl);
                                }
                            }
                        } else {
                            // An empty or null URL shows the blank image instead of a stale one.
                            imageView.setImageDrawable(mBlankImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // For an item that is not a SavedReaderPage, loading is left entirely to the base class.
                super.loadImage(imageView, imageUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops both listener maps. The callbacks check mDownloadListenersMap for null and then skip
     * all view work, though updateEditionProgress still records progress.
     */
    public void blankAdapter() {
        try {
            mDownloadListeners = null;
            mDownloadListenersMap = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
