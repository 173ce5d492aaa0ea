package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

/**
 * Panel front page: every row is one wide article card with its description.
 */
public class Adapter_SectionContent_Panel extends Adapter_SectionContent_News_FrontPage {

    /** A single wide article (view frontpage_article1; its image is optional). */
    public static class TabletHolder_SingleArticle_Description extends RecyclerView.ViewHolder {

        public View mArticle;
        public TextView mHeadline;
        public TextView mDescription;
        public ImageView mImage;

        public TabletHolder_SingleArticle_Description(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            mArticle = itemView.findViewById(R.id.frontpage_article1);
            mHeadline = (TextView) mArticle.findViewById(R.id.article_headline);
            mDescription = (TextView) mArticle.findViewById(R.id.article_description);
            mImage = (ImageView) mArticle.findViewById(R.id.article_image);
            mArticle.setOnClickListener(clickListener);
            if (longClickListener != null) {
                mArticle.setOnLongClickListener(longClickListener);
            }
        }
    }

    public Adapter_SectionContent_Panel(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public int getItemViewType(int position) {
        return mCoverWrap != null && position == 0 ? 10 : 12;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 12) {
            return super.onCreateViewHolder(parent, viewType);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        TabletHolder_SingleArticle_Description holder = new TabletHolder_SingleArticle_Description(itemView, mArticleClickListener, mArticleLongClickListener);
        try {
            application.mStyleHandler.applyBackground(holder.mArticle, false, usesWhite, true);
            application.mStyleHandler.applyHeadlineColour(holder.mHeadline);
            application.mStyleHandler.applyBodyColour(holder.mDescription);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder;
    }
}
