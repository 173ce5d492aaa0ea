/*
 * Turns a section's Article list into RecyclerView rows. getItemViewType picks each row's layout,
 * and onCreateViewHolder inflates it, attaches the click listeners and styles it once.
 * onBindViewHolder fills the text and image and tags the row with its Article, and onViewRecycled
 * cancels the row's image load. mArticles and the listeners are public fields that the owner sets
 * before the list shows rows.
 */
package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.Article;

import java.util.ArrayList;

/**
 * A section's articles as a list, one row each: view type 0 is a headline-only row (the article
 * has no image), 1 a headline with its image. Each row is tagged with its Article for the click
 * listeners, which must be set before views are created.
 */
public class Adapter_SectionContent_Table extends Adapter_Basic {

    /**
     * A null list gives zero items, so getItemViewType and onBindViewHolder, which index it
     * directly, are not reached for it.
     */
    public ArrayList<Article> mArticles;
    /**
     * Attached only in onCreateViewHolder, so rows created before this is set keep the old
     * listener; the listener finds the row's Article in the view tag.
     */
    public View.OnClickListener mArticleClickListener;
    public View.OnLongClickListener mArticleLongClickListener;

    /**
     * Any of these fields is null when the inflated layout lacks that id, which is why each use
     * below checks for null.
     */
    public static class ArticleHolder extends RecyclerView.ViewHolder {

        public TextView titleTextView;
        public TextView descriptionTextView;
        public ImageView imageView;

        public ArticleHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.article_headline);
            descriptionTextView = (TextView) itemView.findViewById(R.id.article_description);
            imageView = (ImageView) itemView.findViewById(R.id.article_image);
        }
    }

    public Adapter_SectionContent_Table(InfinityProApplication _application) {
        super(_application);
    }

    /**
     * Any view type other than 0 gives the standard layout.
     */
    protected int getLayout(int viewType) {
        return viewType == 0 ? R.layout.content_table_header : R.layout.content_table_standard;
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty is true for both null and "", so an article with either image value
        // gets type 0.
        return TextUtils.isEmpty(mArticles.get(position).Image) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        view.setOnClickListener(mArticleClickListener);
        if (mArticleLongClickListener != null) {
            view.setOnLongClickListener(mArticleLongClickListener);
        }
        ArticleHolder holder = new ArticleHolder(view);
        // A styling failure is only printed; the holder is still returned, unstyled.
        try {
            application.mStyleHandler.applyBackground(view, false, true, true);
            if (holder.titleTextView != null) {
                application.mStyleHandler.applyHeadlineColour(holder.titleTextView);
            }
            if (holder.descriptionTextView != null) {
                application.mStyleHandler.applyBodyColour(holder.descriptionTextView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                Article article = mArticles.get(position);
                // The title gets the adapter's typeface, and the summary gets none.
                loadText(articleHolder.titleTextView, article.Headline, mTypeface, true);
                loadText(articleHolder.descriptionTextView, article.Summary, null, true);
                if (articleHolder.imageView != null) {
                    loadImage(articleHolder.imageView, article.Image);
                }
                // Set on each bind, so a recycled row always carries the Article at its current
                // position when clicked.
                holder.itemView.setTag(article);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            // Stops a load started for the row's old article, so it cannot set its image on the
            // reused view.
            if (holder instanceof ArticleHolder && ((ArticleHolder) holder).imageView != null) {
                InfinityProApplication.mImageHandler.cancelLoading(((ArticleHolder) holder).imageView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mArticles == null ? 0 : mArticles.size();
    }
}
