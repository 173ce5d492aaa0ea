/*
 * Supplies the page-thumbnail cells for a reader's page grid through the list-adapter getView
 * contract, reusing cells via a holder stored in each view's tag. The item count comes from the
 * page count given to the superclass; each cell shows a one-based "Page n" label and a thumbnail.
 * getView builds the thumbnail URL with getThumbUrl and first looks for a cached file at rootDir
 * plus the URL's hash; only when that file is absent does it download through the shared Volley
 * ImageLoader. Callers must set pubGuid and rootDir before views are requested, because both are
 * read on every getView call.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.activities.sections.reader.pages.V3_Pages_Adapter;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InfinityPagesThumbnailsAdapter extends V3_Pages_Adapter {

    /**
     * Sent as the "pbid" value in every thumbnail URL.
     */
    public String pubGuid;
    /**
     * Prefix for cached thumbnail files; the URL hash is appended with no separator, so this
     * should end with one.
     */
    public String rootDir;
    protected ImageLoader imageLoader;

    public InfinityPagesThumbnailsAdapter(Context context, String eGuid, int pageCount) {
        super(context, eGuid, pageCount);
        // Unlike the constructor of ArchiveAdapter, this one does not guard the call, so an
        // exception here propagates to the caller.
        imageLoader = RequestQueueSingleton.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // Cells are addressed only by position: getItem returns null and getItemId returns 0 for
        // every page.
        return this.pageCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected String getText(int pos) {
        // Labels are one-based: position 4 shows "Page 5".
        return "Page " + (pos + 1);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        try {

            PagesViewHolder holder;

            // A new cell inflates the layout once and keeps its child views in a holder stored as
            // the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.card_reader_pagesitem, viewGroup, false);
                holder = new PagesViewHolder();

                holder.itemView = convertView;
                holder.text = (TextView) convertView.findViewById(R.id.grid_item_tv);
                holder.icon = (VolleyImageView) convertView.findViewById(R.id.grid_item_icon);
                convertView.setTag(holder);
            } else {
                // A recycled cell has its previous URL cleared before it is bound to a different
                // page.
                holder = (PagesViewHolder) convertView.getTag();
                holder.icon.setImageUrl(null, imageLoader);
            }

            applyText(holder, pos);
            String url = getThumbUrl(context, pos);
            final String fileName = rootDir + ReaderManager.hash(url);
            // No default image is set here, and onError only logs, so a failed download leaves the
            // icon invisible.
            holder.icon.setErrorImageResId(R.drawable.thumb);
            // Hidden until a bitmap is applied, so a recycled cell does not show the previous
            // page's image.
            holder.icon.setVisibility(View.INVISIBLE);
            if (thumbnailExists(fileName)) {
                if (Consts.isDebug) {
                    Log.i("Alex", "Thumbnail found: " + fileName);
                }
                try {
                    // Decoded on the calling thread; only the display step is posted to the view.
                    final Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    final VolleyImageView iV = holder.icon;
                    iV.post(new Runnable() {
                        public void run() {
                            try {
                                if (iV != null) {
                                    iV.setLocalImageBitmap(bitmap);
                                    iV.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                                    iV.setVisibility(View.VISIBLE);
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
                if (Consts.isDebug) {
                    Log.w("Alex", "Thumbnail not found: " + fileName);
                }
                // Registered before setImageUrl so the observer is in place whenever the download
                // completes.
                holder.icon.setResponseObserver(new Listeners.ResponseObserver() {
                    @Override
                    public void onSuccess(final VolleyImageView iV, final Bitmap bitmap) {
                        if (iV != null) {
                            try {
                                iV.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (iV != null) {
                                                iV.setLocalImageBitmap(bitmap);
                                                iV.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                                                iV.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyImageView volleyImageView, VolleyError error) {
                        if (Consts.isDebug) {
                            Log.e("Kai", "ErrorLoading: " + error);
                        }
                    }

                });
                holder.icon.setImageUrl(url, imageLoader);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returned even after an exception, so the cell may be partly bound, or null if inflation
        // itself failed.
        return convertView;
    }

    protected void applyText(PagesViewHolder holder, int pos) {
        try {
            holder.text.setText(getText(pos));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The page number sent is one-based: pos 0 becomes "1". An edition that ReaderManager cannot
     * find is treated as unencrypted.
     */
    protected String getThumbUrl(Context context, int pos) {
        // Same parameters as the edition cover request, but with this adapter's edition and
        // publication and the page number taken from the position.
        Map<String, String> imgDetails = new HashMap<>();
        imgDetails.put("h", ReaderManager.mEditionCoverSize);
        imgDetails.put("eid", eGuid);
        imgDetails.put("pnum", String.valueOf(pos + 1));
        imgDetails.put("pbid", pubGuid);
        EditionStub stub = ReaderManager.findEdition(eGuid);
        boolean isEncrypted = false;
        if (stub != null) {
            isEncrypted = stub.mIsEncrypted;
        }
        return EncryptionUtils.getImageURL(isEncrypted, imgDetails);
    }

    /**
     * Any exception while checking the path is treated as "not cached", which triggers a download.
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

    /**
     * Kept in each cell's tag; icon has package access, so only code in this package can reach it
     * directly.
     */
    public static class PagesViewHolder {
        public View itemView;
        public TextView text;
        VolleyImageView icon;
    }

}
