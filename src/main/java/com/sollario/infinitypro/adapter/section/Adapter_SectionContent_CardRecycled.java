/*
 * Drives a RecyclerView of article cards. The constructor reads the body typeface and the
 * relative-time flag, and onCreateViewHolder inflates a card, attaches the article, share and
 * bookmark listeners, and styles the container and button tints. onBindViewHolder fills the
 * headline, summary, image and timestamp, tags the card and both buttons with the Article so the
 * shared listeners know which one was tapped, and picks the bookmark icon. The listener fields are
 * read only when a holder is created, so they must be set before the list is first laid out.
 */
package com.sollario.infinitypro.adapter.section;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.utils.ProStaticUtils;

import java.util.ArrayList;

public class Adapter_SectionContent_CardRecycled extends Adapter_Basic {

    /**
     * Passed to convertLastUpdated to choose how the timestamp is written; it is read once from a
     * build flag resource.
     */
    protected boolean useXhoursAgo;
    protected Typeface mBodyTypeface;

    /**
     * Must be non-null whenever getItemCount reports rows; onBindViewHolder reads it by position
     * without a null check.
     */
    public ArrayList<Article> mArticles;
    public View.OnClickListener mArticleClickListener;
    public View.OnClickListener mShareClickListener;
    public View.OnClickListener mBookmarkClickListener;
    public View.OnLongClickListener mArticleLongClickListener;

    /**
     * Caches a card's views. The share and bookmark listeners are attached once here and tell
     * articles apart through the view tags set in onBindViewHolder.
     */
    public static class ArticleHolder extends RecyclerView.ViewHolder {

        public ImageView mImage;
        public TextView mHeadline;
        public TextView mDescription;
        public TextView mLastUpdated;
        public ImageView mShareButton;
        public ImageView mBookmarkButton;
        public LinearLayout mArticleContainer;

        public ArticleHolder(View itemView, View.OnClickListener shareClickListener, View.OnClickListener bookmarkClickListener) {
            super(itemView);

            try {
                mArticleContainer = (LinearLayout) itemView.findViewById(R.id.card_article_container);
                mImage = (ImageView) itemView.findViewById(R.id.article_image);
                mHeadline = (TextView) itemView.findViewById(R.id.article_headline);
                mDescription = (TextView) itemView.findViewById(R.id.article_description);
                mLastUpdated = (TextView) itemView.findViewById(R.id.article_timeStamp);

                mShareButton = (ImageView)itemView.findViewById(R.id.article_shareButton);
                mShareButton.setOnClickListener(shareClickListener);

                mBookmarkButton = (ImageView)itemView.findViewById(R.id.article_bookmarkButton);
                mBookmarkButton.setOnClickListener(bookmarkClickListener);

            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public Adapter_SectionContent_CardRecycled(InfinityProApplication _application) {
        super(_application);
        // If the style handler or resources throw, the typeface stays null and useXhoursAgo stays
        // false.
        try {
            mBodyTypeface = _application.mStyleHandler.mBodyTypeface;
            useXhoursAgo = _application.getResources().getBoolean(R.bool.buildFlags_useXhoursAgo);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ArticleHolder vh = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_article, parent, false);
            view.setOnClickListener(mArticleClickListener);

            if(mArticleLongClickListener != null) {
                view.setOnLongClickListener(mArticleLongClickListener);
            }

            vh = new ArticleHolder(view, mShareClickListener, mBookmarkClickListener);

            //Create the background
            if(application.mAppConfig != null && application.mAppConfig.mTemplate.mTableViewusesdropShadows)
            {
                // With drop shadows, the inner container is raised by 8 pixels of elevation and
                // translation and gets the background. Otherwise the whole card is styled flat and
                // separated from the card above by top padding.
                ViewCompat.setElevation(vh.mArticleContainer,8);
                ViewCompat.setTranslationZ(vh.mArticleContainer, 8);

                //Set the background
                application.mStyleHandler.applyBackground(vh.mArticleContainer, false, true, true);
            }
            else {
                application.mStyleHandler.applyBackground(view, false, true, true);
                //Create the padding
                int padding = 8;
                int paddingDP = padding;
                float density = parent.getContext().getResources().getDisplayMetrics().density;
                if (padding > 0) {
                    // 8 dp are converted to pixels, for example 16 px at a density of 2.0; the
                    // padding > 0 test always holds for this constant.
                    paddingDP = (int) (padding * density);
                }
                view.setPadding(0, paddingDP, 0, 0);
            }

            int tintColour = application.mStyleHandler.getTintColour();
            int invertedColour = application.mStyleHandler.getInvertedTintColour();

            // mutate() gives this button its own drawable state, so tinting it does not change the
            // same icon elsewhere; the tinted drawable is then wrapped with both tint colours.
            vh.mBookmarkButton.getDrawable().mutate().setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP);
            vh.mBookmarkButton.setImageDrawable(new PressedEffectStateListDrawable(vh.mBookmarkButton.getDrawable(), invertedColour, tintColour));
            application.mStyleHandler.applyBackground(vh.mBookmarkButton, false, false, true);

            vh.mShareButton.getDrawable().mutate().setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP);
            vh.mShareButton.setImageDrawable(new PressedEffectStateListDrawable(vh.mShareButton.getDrawable(), invertedColour, tintColour));
            application.mStyleHandler.applyBackground(vh.mShareButton, false, false, true);

            application.mStyleHandler.applyHeadlineColour(vh.mHeadline);
            application.mStyleHandler.applyBodyColour(vh.mDescription);
            application.mStyleHandler.applyBodyColour(vh.mLastUpdated);

            return vh;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // A failure while styling the card returns the holder unstyled; null only if inflation failed.
        return vh;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        try
        {
            if(holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                // Cancels any image load still pending for the card's image view before the holder
                // is reused.
                InfinityProApplication.mImageHandler.cancelLoading(articleHolder.mImage);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            if(holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = (ArticleHolder) holder;

                // Positions come from getItemCount, which reads the same list, so the index is in
                // range as long as mArticles is not changed without notifying the adapter.
                Article article = mArticles.get(position);

                //Bind the text
                loadText(articleHolder.mHeadline, article.Headline);
                loadText(articleHolder.mDescription, article.Summary, mBodyTypeface, true);

                //Bind the image
                loadImage(articleHolder.mImage, article.Image);

                //Bind the timestamp
                String time = ProStaticUtils.convertLastUpdated(article.LastUpdated, useXhoursAgo);
                loadText(articleHolder.mLastUpdated, time, mBodyTypeface, false);

                //Tag the views with the article for the click listeners
                holder.itemView.setTag(article);
                // Each listener reads the Article from the tag of the view it receives, since the
                // same listener objects are shared by all cards.
                articleHolder.mBookmarkButton.setTag(article);
                articleHolder.mShareButton.setTag(article);

                // The icon is chosen on every bind because it depends on the article's bookmark
                // state, and it replaces the icon styled at creation.
                int id = R.drawable.ic_full_bookmarks;

                if(!application.mBookmarkHandler.isBookmarked(article)) {
                    id = R.drawable.ic_open_bookmarks;
                }

                // A fresh mutated drawable is loaded each time, so the colour filter below affects
                // only this button.
                Drawable drawable = ContextCompat.getDrawable(application, id).mutate();
                articleHolder.mBookmarkButton.setImageDrawable(drawable);

                int tintColour = application.mStyleHandler.getTintColour();
                int invertedColour = application.mStyleHandler.getInvertedTintColour();

                articleHolder.mBookmarkButton.getDrawable().setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP);
                articleHolder.mBookmarkButton.setImageDrawable(new PressedEffectStateListDrawable(articleHolder.mBookmarkButton.getDrawable(), invertedColour, tintColour));
                application.mStyleHandler.applyBackground(articleHolder.mBookmarkButton, false, false, true);

            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        int count = 0;
        try
        {
            // A null list gives zero rows, so the RecyclerView does not call onBindViewHolder
            // before mArticles is set.
            if(mArticles != null)
            {
                count = mArticles.size();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return count;
    }
}
