package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

/**
 * Magazine front page: every row shows two articles as headline and description.
 */
public class Adapter_SectionContent_Magazine extends Adapter_SectionContent_News_FrontPage {

    /** A row of two text articles (views frontpage_article1 and 2). */
    public static class TabletHolder_DoubleTextWithDescription extends RecyclerView.ViewHolder {

        public View mArticle, mArticle2;
        public TextView mHeadline, mHeadline2;
        public TextView mDescription, mDescription2;

        public TabletHolder_DoubleTextWithDescription(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            mArticle = itemView.findViewById(R.id.frontpage_article1);
            mArticle2 = itemView.findViewById(R.id.frontpage_article2);
            mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
            mHeadline2 = (TextView) mArticle2.findViewById(R.id.article_headline);
            mDescription = (TextView) mArticle.findViewById(R.id.article_description);
            mDescription2 = (TextView) mArticle2.findViewById(R.id.article_description);
            mArticle.setOnClickListener(clickListener);
            mArticle2.setOnClickListener(clickListener);
            if (longClickListener != null) {
                mArticle.setOnLongClickListener(longClickListener);
                mArticle2.setOnLongClickListener(longClickListener);
            }
        }
    }

    public Adapter_SectionContent_Magazine(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public int getItemViewType(int position) {
        return mCoverWrap != null && position == 0 ? 10 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 2) {
            return super.onCreateViewHolder(parent, viewType);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        TabletHolder_DoubleTextWithDescription holder = new TabletHolder_DoubleTextWithDescription(itemView, mArticleClickListener, mArticleLongClickListener);
        try {
            application.mStyleHandler.applyBackground(holder.mArticle, false, usesWhite, true);
            application.mStyleHandler.applyBackground(holder.mArticle2, false, usesWhite, true);
            application.mStyleHandler.applyHeadlineColour(holder.mHeadline);
            application.mStyleHandler.applyHeadlineColour(holder.mHeadline2);
            application.mStyleHandler.applyBodyColour(holder.mDescription);
            application.mStyleHandler.applyBodyColour(holder.mDescription2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder;
    }
}
