/*
 * Binds edition cards whose button state is read from ReaderManager at bind time. Downloaded
 * editions get the open listener and a Read label. Running downloads show their last stored
 * percent or a queued label, and the rest show Download. For a running download, assignListener
 * ties one listener per edition GUID to the row last bound for it, so a recycled row is re-pointed
 * rather than given a new listener. Listener callbacks go through the notify* methods, which store
 * progress and change views only through runnables posted to a main-looper Handler. A finished or
 * failed download drops the edition from all three maps and rebinds its row, and blankAdapter cuts
 * rows off from later callbacks.
 */
package com.sollario.infinitypro.adapter.edition;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the edition lists: one card per edition with its cover, title and a Read / Download
 * button. The host sets mButtonClickListener (open) and mSavedClickListener (download); both read
 * the row's edition and position from the R.id.tag_editionStub and R.id.tag_recyclerPosition tags.
 * A row whose edition is downloading gets one download listener (kept per edition GUID), and
 * ReaderManager's callbacks reach the notify* hooks, which subclasses extend for their own views.
 */
public class Adapter_EditionContent_Basic extends Adapter_Basic {

    /**
     * Rows in adapter order; null gives zero items and makes onBindViewHolder return without
     * touching the row.
     */
    public ArrayList<EditionStub> mEditionList;
    /**
     * Must be set before views are created, since onCreateViewHolder puts it on each card's item
     * view once; bind also puts it on the button of downloaded editions.
     */
    public View.OnClickListener mButtonClickListener;
    /**
     * Put on the button of every edition not yet downloaded, whether or not it is downloading.
     */
    public View.OnClickListener mSavedClickListener;
    /** Card background; -1 keeps the layout's own. */
    public int mainBackgroundColor = -1;
    /**
     * Title text colour, applied on every bind.
     */
    public int tintColour = Color.BLACK;

    /** Last progress of each downloading edition, by edition GUID. */
    protected Map<String, Integer> mDownloadProgress = new HashMap<>();
    /** The listener registered for each edition GUID, reused on every bind. */
    protected HashMap<String, Listeners.EditionDownloadListener> mDownloadListeners = new HashMap<>();
    /** Each listener's current row (position and holder). Null after blankAdapter. */
    protected HashMap<Listeners.EditionDownloadListener, ListenerStub> mDownloadListenersMap = new HashMap<>();
    /**
     * Every view change coming from a download callback runs through this main-looper handler;
     * blankAdapter clears its pending runnables.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public Adapter_EditionContent_Basic(InfinityProApplication _application) {
        super(_application);
        // Seeds the stored percentages from ReaderManager's own map, so a download that was
        // running before this adapter existed shows its percent on first bind instead of the
        // queued label.
        mDownloadProgress.putAll(ReaderManager.mEditionProgress);
    }

    @Override
    public int getItemCount() {
        return mEditionList != null ? mEditionList.size() : 0;
    }

    protected int getLayout(int viewType) {
        // Subclasses override this to pick a layout per view type; the holder may then lack some
        // views, which is why bind null-checks each one.
        return R.layout.card_edition_nocontrols;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        EditionContentHolder holder = new EditionContentHolder(itemView);
        // The listener is read here once, so changing mButtonClickListener later affects only
        // cards created afterwards (download buttons get it again on each bind).
        itemView.setOnClickListener(mButtonClickListener);
        // -1 is the sentinel for keeping the layout's background, so a colour whose int value is
        // -1 (opaque white, 0xFFFFFFFF) is not applied here.
        if (mainBackgroundColor != -1) {
            itemView.setBackgroundColor(mainBackgroundColor);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Holder types that are not EditionContentHolder are left as they are, and so is every
            // row while the list is null.
            if (!(holder instanceof EditionContentHolder) || mEditionList == null) {
                return;
            }
            EditionContentHolder viewHolder = (EditionContentHolder) holder;
            EditionStub stub = mEditionList.get(position);

            if (viewHolder.mEditionImage != null) {
                String imageUrl = getEditionCoverUrl(stub);
                // Cancels any load the recycled view still has pending before it starts this
                // edition's cover, and tags the view with the URL it now shows.
                InfinityProApplication.mImageHandler.cancelLoading(viewHolder.mEditionImage);
                viewHolder.mEditionImage.setTag(imageUrl);
                // The image loader gets a decryption key derived from this edition's GUID and
                // publication GUID.
                InfinityProApplication.mImageHandler.loadImage(viewHolder.mEditionImage, imageUrl, false, EncryptionUtils.getDecryptionKey(stub.mEditionGuid, stub.mPubGuid));
            }
            if (viewHolder.mTitle != null) {
                viewHolder.mTitle.setText(stub.mName);
                viewHolder.mTitle.setTextColor(tintColour);
                if (mTypeface != null) {
                    viewHolder.mTitle.setTypeface(mTypeface);
                }
            }
            // Both tags are set on every bind so the shared click listeners read the row's current
            // edition and position, not those it had before recycling.
            viewHolder.itemView.setTag(R.id.tag_editionStub, stub);
            viewHolder.itemView.setTag(R.id.tag_recyclerPosition, position);

            if (viewHolder.mDownloadButton != null) {
                viewHolder.mDownloadButton.setTag(R.id.tag_editionStub, stub);
                viewHolder.mDownloadButton.setTag(R.id.tag_recyclerPosition, position);
                // The downloaded check runs first, so an edition that is both downloaded and
                // reported as downloading shows Read; only the downloading branch attaches a
                // listener.
                if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                    setButtonText(viewHolder, application.getTranslatedString(R.string.Read));
                    viewHolder.mDownloadButton.setOnClickListener(mButtonClickListener);
                } else if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)) {
                    // With no stored percent yet (no progress callback so far), the queued label
                    // is shown; a stored 0 shows "0%".
                    Integer progress = mDownloadProgress.get(stub.mEditionGuid);
                    setButtonText(viewHolder, progress != null ? progress + "%" : application.getTranslatedString(R.string.translations_editionDownloadQueued));
                    viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                    // Rebinding the same edition re-points its one listener to this holder rather
                    // than adding a second one.
                    assignListener(stub, viewHolder, position);
                } else {
                    setButtonText(viewHolder, application.getTranslatedString(R.string.Download));
                    viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                }
            }
        } catch (Exception ex) {
            // A bind failure is only logged, so the row keeps whatever views were already set by
            // this or an earlier bind.
            ex.printStackTrace();
        }
    }

    /** The edition's cover: page 1 at ReaderManager.mEditionCoverSize. */
    protected String getEditionCoverUrl(EditionStub stub) {
        // Builds the URL's parameters: for an edition with GUID E in publication P this gives
        // eid=E, pbid=P, pnum=1 and h from mEditionCoverSize, which EncryptionUtils turns into a
        // URL together with the edition's encrypted flag.
        Map<String, String> imageProperties = new HashMap<>();
        imageProperties.put("eid", stub.mEditionGuid);
        imageProperties.put("h", ReaderManager.mEditionCoverSize);
        imageProperties.put("pnum", Integer.toString(1));
        imageProperties.put("pbid", stub.mPubGuid);
        return EncryptionUtils.getImageURL(stub.mIsEncrypted, imageProperties);
    }

    private void setButtonText(EditionContentHolder holder, String text) {
        // Layouts without a button text view ignore the label.
        if (holder.mDownloadButtonText != null) {
            holder.mDownloadButtonText.setText(text);
        }
    }

    /**
     * Attaches this row to the edition's download: the listener registered for the edition (one
     * per GUID) is pointed at this position and holder, and handed to ReaderManager, which only
     * attaches it when the download is already running.
     */
    protected void assignListener(EditionStub stub, RecyclerView.ViewHolder holder, int position) {
        try {
            // Looked up by GUID, so every bind of the same edition finds the listener created on
            // the first one.
            Listeners.EditionDownloadListener listener = mDownloadListeners.get(stub.mEditionGuid);
            if (listener == null) {
                listener = new Listeners.EditionDownloadListener() {
                    // Each callback passes the listener itself, which the notify methods use as
                    // the key into mDownloadListenersMap and to find the edition GUID.
                    @Override
                    public void editionInQueue() {
                        notifyEditionDownloadQueued(this);
                    }

                    @Override
                    public void updateEditionProgress(Integer progressPercentage) {
                        notifyEditionDownloadProgress(this, progressPercentage);
                    }

                    @Override
                    public void editionDownloadFinished() {
                        notifyEditionDownloadFinished(this);
                    }

                    @Override
                    public void editionDownloadFailed(DownloaderException ex) {
                        notifyEditionDownloadFailed(this, ex);
                    }
                };
                mDownloadListeners.put(stub.mEditionGuid, listener);
            }
            // Reusing the existing packet keeps one entry per listener; its position and holder
            // are overwritten, so only the row most recently bound for this edition gets updates.
            ListenerStub packet = mDownloadListenersMap.get(listener);
            if (packet == null) {
                packet = new ListenerStub();
            }
            packet.mPosition = position;
            packet.mListener = listener;
            packet.mViewHolder = holder;
            mDownloadListenersMap.put(listener, packet);
            // This runs on every bind of a downloading row, so ReaderManager is handed the same
            // listener object again each time the row is rebound.
            ReaderManager.downloadEdition(stub, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The edition GUID of the row a listener serves, or null. */
    protected String getEditionGuid(Listeners.EditionDownloadListener listener) {
        // Reverse lookup by identity over the GUID map; once an edition has been removed from
        // mDownloadListeners its listener no longer resolves, so a late progress callback stores
        // no percent.
        for (Map.Entry<String, Listeners.EditionDownloadListener> entry : mDownloadListeners.entrySet()) {
            if (entry.getValue() == listener) {
                return entry.getKey();
            }
        }
        return null;
    }

    protected void notifyEditionDownloadQueued(Listeners.EditionDownloadListener listener) {
        try {
            // Null once blankAdapter has run, so callbacks after that change no view.
            if (mDownloadListenersMap != null) {
                ListenerStub packet = mDownloadListenersMap.get(listener);
                // The holder is captured when the callback arrives and written to later, when the
                // posted runnable runs on the main thread.
                if (packet != null && packet.mViewHolder instanceof EditionContentHolder) {
                    final EditionContentHolder holder = (EditionContentHolder) packet.mViewHolder;
                    mHandler.post(new Runnable() {
                        public void run() {
                            setButtonText(holder, application.getTranslatedString(R.string.translations_editionDownloadQueued));
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void notifyEditionDownloadProgress(Listeners.EditionDownloadListener listener, final int progress) {
        try {
            if (mDownloadListenersMap != null) {
                // The percent is stored even when no row is attached, so a later bind of the
                // edition shows, for example, "42%" instead of the queued label.
                String editionGuid = getEditionGuid(listener);
                if (editionGuid != null) {
                    mDownloadProgress.put(editionGuid, progress);
                }
                ListenerStub packet = mDownloadListenersMap.get(listener);
                if (packet != null && packet.mViewHolder instanceof EditionContentHolder) {
                    final EditionContentHolder holder = (EditionContentHolder) packet.mViewHolder;
                    mHandler.post(new Runnable() {
                        public void run() {
                            setButtonText(holder, progress + "%");
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Forgets the listener of an ended download; returns its row, or null. */
    private ListenerStub forgetListener(Listeners.EditionDownloadListener listener) {
        // Dropping both GUID entries means a later bind of a still-downloading edition creates a
        // fresh listener; the row entry is removed by listener identity, whether or not the GUID
        // was found.
        String editionGuid = getEditionGuid(listener);
        if (editionGuid != null) {
            mDownloadListeners.remove(editionGuid);
            mDownloadProgress.remove(editionGuid);
        }
        return mDownloadListenersMap.remove(listener);
    }

    /** Forgets the listener and rebinds its row, which then shows the downloaded edition. */
    protected void notifyEditionDownloadFinished(Listeners.EditionDownloadListener listener) {
        try {
            if (mDownloadListenersMap != null) {
                // The entries are dropped before the rebind is posted, so the rebind finds no
                // stored percent and no listener for this edition.
                final ListenerStub packet = forgetListener(listener);
                if (packet != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // The rebind asks ReaderManager again, so the button switches to Read
                            // once the edition is reported as downloaded.
                            notifyItemChanged(packet.mPosition);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Shows the failure (not for a cancelled download) and rebinds the row. */
    protected void notifyEditionDownloadFailed(Listeners.EditionDownloadListener listener, final DownloaderException downloaderException) {
        try {
            if (mDownloadListenersMap != null) {
                final ListenerStub packet = forgetListener(listener);
                if (packet != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // A cancelled request rebinds without a message; any other error
                                // also shows a short toast.
                                if (downloaderException.error() != DownloaderException.ERROR.REQUEST_CANCELLED) {
                                    Toast.makeText(application, application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                }
                                // The rebind shows Download again when ReaderManager reports the
                                // edition as neither downloaded nor downloading.
                                notifyItemChanged(packet.mPosition);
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

    /** Below 50% the bar animates to the value, from 50% on it jumps. */
    protected void animateProgressBar(CircularProgressBar progressBar, int progress) {
        try {
            // For example, 30 animates the "progress" property to 30 over 1000 ms with
            // deceleration, while 75 is set at once.
            if (progress < 50) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
                animator.setDuration(1000);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            } else {
                progressBar.setProgress(progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Detaches the rows: later download callbacks change no view. */
    public void blankAdapter() {
        // Nulling the map makes every notify method skip, and removing all callbacks and messages
        // drops runnables already posted but not yet run; listeners stay in mDownloadListeners.
        mDownloadListenersMap = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** A plain edition card (card_edition_nocontrols). */
    public class EditionContentHolder extends RecyclerView.ViewHolder {
        public ImageView mEditionImage;
        public TextView mTitle;
        public View mDownloadButton;
        public TextView mDownloadButtonText;

        public EditionContentHolder(View itemView) {
            super(itemView);
            // Any of these is null when the inflated layout lacks that id; bind checks each one
            // before use.
            mEditionImage = (ImageView) itemView.findViewById(R.id.editionContent_editionImage);
            mTitle = (TextView) itemView.findViewById(R.id.edition_title);
            mDownloadButton = itemView.findViewById(R.id.editionContent_downloadEditionButton);
            mDownloadButtonText = (TextView) itemView.findViewById(R.id.editionContent_downloadEditionText);
        }
    }
}
