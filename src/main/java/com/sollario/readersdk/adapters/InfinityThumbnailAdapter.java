package com.sollario.readersdk.adapters;

import android.view.View;
import android.widget.BaseAdapter;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.io.File;
import java.util.ArrayList;

/**
 * Page-thumbnail strip of the edition being read. Subclasses bind the rows; a tap reports the page
 * and this strip's pageGroup to pageClickListener, and selectedItem is drawn highlighted.
 */
public abstract class InfinityThumbnailAdapter extends BaseAdapter {

    public ArrayList<ReaderPage> mPages = new ArrayList<>();
    public View.OnClickListener clickListener;
    public Listeners.PageClickListener pageClickListener;
    public int pageGroup;
    /** Edition folder holding the downloaded thumbnails, with a trailing slash. */
    public String rootDir;
    public int selectedItem = -1;
    /** Highlight colour of the selected thumbnail ("#RRGGBB"), none when empty. */
    public String highlightColour;
    protected String mDefaultImageUrl;

    public InfinityThumbnailAdapter() {
        super();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public ReaderPage getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected boolean thumbnailExists(String path) {
        return path != null && new File(path).exists();
    }
}
