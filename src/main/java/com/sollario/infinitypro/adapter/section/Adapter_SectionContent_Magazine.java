/*
 * Holds the views of a row with two article cards, each with a headline and a description. The
 * constructor finds both cards, looks up their text inside each card and wires the given click
 * listeners, leaving binding to the adapter.
 */
package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollario.infinitypro.R;

/**
 * The magazine row's holder: two articles as headline and description.
 */
public class Adapter_SectionContent_Magazine {

    /** A row of two text articles (views frontpage_article1 and 2). */
    public static class TabletHolder_DoubleTextWithDescription extends RecyclerView.ViewHolder {

        public View mArticle, mArticle2;
        public TextView mHeadline, mHeadline2;
        public TextView mDescription, mDescription2;

        public TabletHolder_DoubleTextWithDescription(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            // Both cards use the same inner ids, so each headline and description is looked up
            // inside its own card rather than in the whole row; both cards must exist in the
            // layout.
            mArticle = itemView.findViewById(R.id.frontpage_article1);
            mArticle2 = itemView.findViewById(R.id.frontpage_article2);
            mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
            mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);
            mDescription = (TextView) mArticle.findViewById(R.id.article_description);
            mDescription2 = (TextView) mArticle2.findViewById(R.id.article_description);
            // One click listener serves both cards; a null long-click listener leaves long clicks
            // unset.
            mArticle.setOnClickListener(clickListener);
            mArticle2.setOnClickListener(clickListener);
            if (longClickListener != null) {
                mArticle.setOnLongClickListener(longClickListener);
                mArticle2.setOnLongClickListener(longClickListener);
            }
        }
    }
}
