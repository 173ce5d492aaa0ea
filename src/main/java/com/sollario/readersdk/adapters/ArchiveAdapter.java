/*
 * Shows a list of edition cards, each with the edition's name and a cover thumbnail, and hands the
 * tapped card's EditionStub to a shared click listener through the view tag. onBindViewHolder
 * chooses the publication guid, preferring the one from the saved-editions map, which is loaded
 * once on first bind. It then builds the local folder filesDir/pdfs/<pub>/<edition>/ and asks
 * getEditionCoverUrl for the cover URL. loadImageUrl either decodes a cached file named by hashing
 * that URL or downloads the image through the shared Volley ImageLoader. Callers set editionStubs
 * and itemClickListener; subclasses can change the layout and holder through getLayout and
 * getViewHolder.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Attached to a card only if it is non-null at bind time; the bound EditionStub is stored as
     * the card's tag so the listener can tell which edition was tapped.
     */
    public View.OnClickListener itemClickListener;
    /**
     * Backing list for the adapter; a null list counts as zero items and binds nothing.
     */
    public ArrayList<EditionStub> editionStubs;

    //ImageLoading
    protected V3_Application application;
    /**
     * Taken once in the constructor; if getInstance throws, this stays null and null is what every
     * setImageUrl call receives.
     */
    protected ImageLoader mImageLoader;

    //Offline data
    protected HashMap<String, EditionStub> mSavedEditions;

    //UI
    protected Handler mHandler;


    /**
     * A failure to get the image loader is printed rather than thrown, so the adapter can still be
     * built and show titles.
     */
    public ArchiveAdapter() {
        try {
            mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return editionStubs != null ? editionStubs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The whole bind is guarded, so a bad position or missing view leaves the card partly
        // bound instead of crashing the list.
        try {
            if (editionStubs != null) {
                EditionStub stub = editionStubs.get(position);
                if (holder instanceof EditionViewHolder) {
                    EditionViewHolder viewHolder = (EditionViewHolder) holder;
                    viewHolder.textView.setText(getCardTitle(stub));

                    String pubGuid = stub.mPubGuid;
                    // Needs a Context, which is why the map is loaded here from the first bound
                    // view rather than in the constructor.
                    if (mSavedEditions == null) {
                        mSavedEditions = SavedReaderContentIO.loadSavedEditions(holder.itemView.getContext());
                    }
                    // A saved copy's publication guid replaces the stub's, so the thumbnail lookup
                    // below searches the folder the saved edition uses.
                    EditionStub savedEdition = mSavedEditions.get(stub.mEditionGuid);
                    if (savedEdition != null) {
                        pubGuid = savedEdition.mPubGuid;
                    }

                    // Example: with pub guid "P1" and edition "E9" this becomes
                    // "<filesDir>/pdfs/P1/E9/"; the trailing slash matters because the hashed file
                    // name is appended directly.
                    String rootDir = viewHolder.itemView.getContext().getFilesDir().toString() + "/pdfs/";
                    rootDir += pubGuid + "/" + stub.mEditionGuid + "/";
                    Context context = viewHolder.imageView.getContext();
                    String imageUrl = getEditionCoverUrl(context, stub);
                    loadImageUrl(viewHolder.imageView, imageUrl, rootDir);
                }
                // Done for every holder type, after the image work, so even a card whose image
                // failed still responds to taps.
                if (itemClickListener != null) {
                    holder.itemView.setTag(stub);
                    holder.itemView.setOnClickListener(itemClickListener);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cards are recycled, so each load starts from a reset state: hidden, URL cleared, placeholder
     * set. The card becomes visible when a bitmap arrives, or with the placeholder when the
     * download fails.
     */
    protected void loadImageUrl(final VolleyImageView imageView, String url, String rootDir) {
        // Any exception leaves the card in whatever state the reset steps reached.
        try {
            imageView.setVisibility(View.INVISIBLE);
            imageView.setImageUrl(null, mImageLoader);
            imageView.setDefaultImageResId(R.drawable.thumb);
            imageView.setErrorImageResId(R.drawable.thumb);

            // A null or malformed URL, which getEditionCoverUrl returns on any failure, skips both
            // branches and the card stays invisible.
            if (URLUtil.isValidUrl(url)) {
                // Hashing the URL gives the same file name for the same cover each time, so a
                // thumbnail saved under that name is found again on the next bind.
                final String fileName = rootDir + ReaderManager.hash(url);
                if (thumbnailExists(fileName)) {
                    try {
                        // Decoded synchronously on the binding thread; the post defers showing it
                        // until the view's message queue runs.
                        final Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                        imageView.post(new Runnable() {
                            public void run() {
                                try {
                                    if (imageView != null) {
                                        imageView.setLocalImageBitmap(bitmap);
                                        imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in));
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (OutOfMemoryError ex) {
                        if (Consts.isDebug) {
                            Log.e("PagesAdapter", "OutOfMemory error for:" + fileName);
                        }
                    }
                } else {
                    // A failed download shows the error placeholder.
                    imageView.setResponseObserver(new Listeners.ResponseObserver() {
                        @Override
                        public void onSuccess(final VolleyImageView iV, final Bitmap bitmap) {
                            if (iV != null) {
                                // The bitmap is applied through the view's queue, fading the card
                                // in only once it is set.
                                iV.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (iV != null) {
                                                iV.setLocalImageBitmap(bitmap);
                                                iV.startAnimation(AnimationUtils.loadAnimation(iV.getContext(), android.R.anim.fade_in));
                                                iV.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(VolleyImageView volleyImageView, VolleyError error) {
                            // Uses the same thumb drawable the reset set as default and error
                            // image, then reveals the card.
                            volleyImageView.setImageResource(R.drawable.thumb);
                            volleyImageView.setVisibility(View.VISIBLE);
                        }

                    });
                    imageView.setImageUrl(url, mImageLoader);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for a null stub, which setText shows as an empty title.
     */
    protected String getCardTitle(EditionStub stub) {
        if (stub != null) {
            try {
                return stub.mName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the cover request from the configured cover height, the edition guid, page 1 and the
     * stub's publication guid; the stub's encryption flag is passed to EncryptionUtils with these
     * details. Returns null on a null stub or any failure.
     */
    protected String getEditionCoverUrl(Context context, EditionStub stub) {
        if (stub != null) {
            try {
                Map<String, String> imgDetails = new HashMap<>();
                imgDetails.put("h", ReaderManager.mEditionCoverSize);
                imgDetails.put("eid", stub.mEditionGuid);
                imgDetails.put("pnum", Integer.toString(1));
                imgDetails.put("pbid", stub.mPubGuid);
                return EncryptionUtils.getImageURL(stub.mIsEncrypted, imgDetails);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any exception while checking the path is reported as "not cached", which sends the caller
     * down the download branch.
     */
    protected boolean thumbnailExists(String fileName) {
        try {
            File localFile = new File(fileName);
            return localFile.exists();
        } catch (Exception ex) {
            if (Consts.isDebug) {
                Log.w("ThumbsAdapter", "File doesn't exist for: [" + fileName + "]");
            }
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            EditionViewHolder viewHolder = getViewHolder(view);
            viewHolder.imageView = (VolleyImageView) view.findViewById(R.id.grid_item_icon);
            viewHolder.textView = (TextView) view.findViewById(R.id.grid_item_tv);
            return viewHolder;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Passing null drops every pending callback and message on the handler, and clearing the field
     * keeps a second call harmless.
     */
    public void onAdapterDestroyed() {
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Default ignores viewType and always uses the edition card layout; subclasses override this
     * for other layouts.
     */
    protected int getLayout(int viewType) {
        return R.layout.card_edition;
    }

    protected EditionViewHolder getViewHolder(View view) {
        return new EditionViewHolder(view);
    }

    /**
     * Filled by onCreateViewHolder, not by this constructor, so the two view fields are null until
     * that method sets them.
     */
    public static class EditionViewHolder extends RecyclerView.ViewHolder {
        public VolleyImageView imageView;
        public TextView textView;

        public EditionViewHolder(View itemView) {
            super(itemView);
        }
    }

}
