/*
 * Holds the views of a row with one wide article card, found by id inside that card and wired to
 * the given click listeners at construction.
 */
package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.R;

/**
 * The panel row's holder: one wide article card with its description.
 */
public class Adapter_SectionContent_Panel {

    /** A single wide article (view frontpage_article1; its image is optional). */
    public static class TabletHolder_SingleArticle_Description extends RecyclerView.ViewHolder {

        public View mArticle;
        public TextView mHeadline;
        public TextView mDescription;
        public ImageView mImage;

        public TabletHolder_SingleArticle_Description(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            // The layout must contain frontpage_article1, since every other view is looked up
            // inside it; mImage is null in a layout without article_image.
            mArticle = itemView.findViewById(R.id.frontpage_article1);
            mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
            mDescription = (TextView) mArticle.findViewById(R.id.article_description);
            mImage = (ImageView) mArticle.findViewById(R.id.article_image);
            mArticle.setOnClickListener(clickListener);
            // Long clicks are wired only when a listener is given.
            if (longClickListener != null) {
                mArticle.setOnLongClickListener(longClickListener);
            }
        }
    }
}
