package com.sollario.infinitypro.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the saved-content lists (downloaded editions, bookmarked pages): a thumbnail and title
 * per item. A tap reports the item's index to mArticleClickListener; a long tap goes to
 * mArticleLongClickListener, and the host keeps the selected positions in mSelected. Subclasses
 * say how an item is titled and pictured (getContentTitle, getContentImage, loadImage).
 */
public class Adapter_Basic_SavedContent extends Adapter_Basic {

    public List<Object> mSavedContent = new ArrayList<>();
    public SparseBooleanArray mSelected = new SparseBooleanArray();
    public View.OnLongClickListener mArticleLongClickListener;
    public Listeners.Listener_SavedClickListener mArticleClickListener;
    public int mTintColour = Color.BLACK;

    public Adapter_Basic_SavedContent(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public int getItemCount() {
        return mSavedContent != null ? mSavedContent.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.editions_card_saved_item, parent, false);
        itemView.setOnLongClickListener(mArticleLongClickListener);
        return new SavedContentHolder(itemView, mArticleClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof SavedContentHolder) {
                SavedContentHolder viewHolder = (SavedContentHolder) holder;
                Object savedContent = mSavedContent.get(position);
                holder.itemView.setTag(R.id.savedContent_object, savedContent);
                holder.itemView.setTag(R.id.savedContent_position, position);

                loadText(viewHolder.titleTextView, getContentTitle(savedContent));

                String imagePath = getContentImage(savedContent);
                String localImagePath = getContentPath(savedContent) + ReaderManager.hash(imagePath);
                if (thumbnailExists(localImagePath)) {
                    InfinityProApplication.mImageHandler.cancelLoading(viewHolder.imageView);
                    viewHolder.imageView.setTag(localImagePath);
                    InfinityProApplication.mImageHandler.loadBitmap(localImagePath, viewHolder.imageView);
                } else {
                    loadImage(viewHolder.imageView, imagePath);
                }

                boolean selected = mSelected.indexOfKey(position) >= 0;
                viewHolder.titleTextView.setSelected(selected);
                viewHolder.itemView.setSelected(selected);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String getContentTitle(Object savedContent) {
        return savedContent != null ? savedContent.toString() : null;
    }

    protected String getContentImage(Object savedContent) {
        return null;
    }

    /** The folder (with trailing slash) holding the item's downloaded files. */
    protected String getContentPath(Object savedContent) {
        String root = application.getFilesDir() + "/pdfs/";
        if (savedContent instanceof EditionStub) {
            EditionStub stub = (EditionStub) savedContent;
            return root + stub.mPubGuid + "/" + stub.mEditionGuid + "/";
        }
        if (savedContent instanceof SavedReaderPage) {
            SavedReaderPage page = (SavedReaderPage) savedContent;
            return root + page.publicationGuid + "/" + page.editionGuid + "/";
        }
        return root;
    }

    protected boolean thumbnailExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** One saved item: thumbnail, title and divider; a tap reports its index. */
    public class SavedContentHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public ImageView imageView;
        public View divider;

        public SavedContentHolder(View itemView, final Listeners.Listener_SavedClickListener clickListener) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.savedContent_title);
            imageView = (ImageView) itemView.findViewById(R.id.savedContent_imageView);
            divider = itemView.findViewById(R.id.savedContent_divider);
            if (titleTextView != null) {
                titleTextView.setTextColor(mTintColour);
                if (mTypeface != null) {
                    titleTextView.setTypeface(mTypeface);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.clicked(position);
                    }
                }
            });
        }
    }
}
