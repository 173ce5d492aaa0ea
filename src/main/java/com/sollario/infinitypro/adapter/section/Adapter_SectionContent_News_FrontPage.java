package com.sollario.infinitypro.adapter.section;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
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
 * Tablet front page: each row holds several of the section's articles, in the slots of its layout
 * (views frontpage_article1..5, each holding article_headline, article_image and
 * article_description). The view type of a row decides how many articles it takes
 * (getArticleCount); when fewer are left than the next row needs, getLastItemViewType picks the
 * closing row, which is kept in mViewType. With mCoverWrap set, row 0 is the full-page cover.
 * Each slot is tagged with its Article for the click listeners, which must be set before views
 * are created.
 */
public class Adapter_SectionContent_News_FrontPage extends Adapter_Basic {

    public ArrayList<Article> mArticles;
    public View.OnClickListener mArticleClickListener;
    public View.OnLongClickListener mArticleLongClickListener;

    /** Cover article shown full page as row 0 (type 10); null for none. */
    public Object mCoverWrap;
    /** Cube advert shown in the rows that carry one; null for none. */
    public Object mCubeAd;
    /** Fixed view types keyed by adapter position (-1 = none). */
    public SparseIntArray mViewType = new SparseIntArray();
    /** Configuration orientation: 1 is portrait. */
    public int mOrientation;
    public boolean usesWhite = true;

    protected ArrayList<Integer> mRowStarts = new ArrayList<Integer>();
    protected int mLastRowPosition = -1;

    protected static final int[] SLOT_IDS = {R.id.frontpage_article1, R.id.frontpage_article2,
            R.id.frontpage_article3, R.id.frontpage_article4, R.id.frontpage_article5};

    /** One article's place in a row. */
    public static class ArticleSlot {
        public View mArticle;
        public TextView mHeadline;
        public TextView mDescription;
        public ImageView mImage;

        public ArticleSlot(View article) {
            mArticle = article;
            mHeadline = (TextView) article.findViewById(R.id.article_headline);
            mDescription = (TextView) article.findViewById(R.id.article_description);
            mImage = (ImageView) article.findViewById(R.id.article_image);
        }
    }

    public static class FrontPageHolder extends RecyclerView.ViewHolder {
        public ArrayList<ArticleSlot> mSlots = new ArrayList<ArticleSlot>();

        public FrontPageHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            for (int id : SLOT_IDS) {
                View article = itemView.findViewById(id);
                if (article != null) {
                    article.setOnClickListener(clickListener);
                    if (longClickListener != null) {
                        article.setOnLongClickListener(longClickListener);
                    }
                    mSlots.add(new ArticleSlot(article));
                }
            }
        }
    }

    public Adapter_SectionContent_News_FrontPage(InfinityProApplication _application) {
        super(_application);
        try {
            mOrientation = application.getResources().getConfiguration().orientation;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layouts of the row types a subclass leaves to this class: the cover (10), four articles (4)
     * and three (the rest).
     */
    protected int getLayout(int viewType) {
        switch (viewType) {
            case 10:
                return R.layout.content_frontpage_cover;
            case 4:
                return R.layout.content_frontpage_quadruple;
            default:
                return R.layout.content_frontpage_triple;
        }
    }

    /**
     * How many articles a row of this type takes.
     */
    protected int getArticleCount(int viewType) {
        switch (viewType) {
            case 10:
                return 0;
            case 3:
            case 12:
                return 1;
            case 2:
            case 6:
                return 2;
            case 4:
            case 11:
                return 4;
            case 5:
            case 7:
                return 5;
            default:
                return 3;
        }
    }

    /**
     * Type of the closing row when only listSize articles are left.
     */
    protected int getLastItemViewType(int listSize) {
        return listSize >= 3 ? 8 : listSize == 2 ? 2 : 12;
    }

    @Override
    public int getItemViewType(int position) {
        if (mCoverWrap != null && position == 0) {
            return 10;
        }
        return mViewType.get(position, 8);
    }

    /**
     * Works out where each row's articles start, fixing the type of a short closing row.
     */
    protected void buildRows() {
        if (mLastRowPosition >= 0) {
            mViewType.delete(mLastRowPosition);
            mLastRowPosition = -1;
        }
        mRowStarts.clear();
        int size = mArticles == null ? 0 : mArticles.size();
        int index = 0;
        int position = 0;
        if (mCoverWrap != null) {
            mRowStarts.add(0);
            position++;
        }
        while (index < size) {
            int count = Math.max(1, getArticleCount(getItemViewType(position)));
            if (size - index < count) {
                int lastType = getLastItemViewType(size - index);
                mViewType.put(position, lastType);
                mLastRowPosition = position;
                count = Math.max(1, getArticleCount(lastType));
            }
            mRowStarts.add(index);
            index += count;
            position++;
        }
    }

    @Override
    public int getItemCount() {
        buildRows();
        return mRowStarts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        FrontPageHolder holder = new FrontPageHolder(itemView, mArticleClickListener, mArticleLongClickListener);
        try {
            for (ArticleSlot slot : holder.mSlots) {
                application.mStyleHandler.applyBackground(slot.mArticle, false, usesWhite, true);
                if (slot.mHeadline != null) {
                    application.mStyleHandler.applyHeadlineColour(slot.mHeadline);
                }
                if (slot.mDescription != null) {
                    application.mStyleHandler.applyBodyColour(slot.mDescription);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return holder;
    }

    /**
     * The articles of the row at this position (the cover row holds the cover article, if any).
     */
    protected ArrayList<Article> getRowArticles(int position) {
        ArrayList<Article> rowArticles = new ArrayList<Article>();
        if (mCoverWrap != null && position == 0) {
            if (mCoverWrap instanceof Article) {
                rowArticles.add((Article) mCoverWrap);
            }
            return rowArticles;
        }
        int start = mRowStarts.get(position);
        int end = position + 1 < mRowStarts.size() ? mRowStarts.get(position + 1) : mArticles.size();
        for (int i = start; i < end; i++) {
            rowArticles.add(mArticles.get(i));
        }
        return rowArticles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ArrayList<Article> rowArticles = getRowArticles(position);
            if (holder instanceof Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription) {
                Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription h = (Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription) holder;
                bindArticle(rowArticles, 0, h.mArticle, h.mHeadline, h.mDescription, null);
                bindArticle(rowArticles, 1, h.mArticle2, h.mHeadline2, h.mDescription2, null);
            } else if (holder instanceof Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description) {
                Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description h = (Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description) holder;
                bindArticle(rowArticles, 0, h.mArticle, h.mHeadline, h.mDescription, h.mImage);
            } else if (holder instanceof FrontPageHolder) {
                ArrayList<ArticleSlot> slots = ((FrontPageHolder) holder).mSlots;
                for (int i = 0; i < slots.size(); i++) {
                    ArticleSlot slot = slots.get(i);
                    bindArticle(rowArticles, i, slot.mArticle, slot.mHeadline, slot.mDescription, slot.mImage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows article i of the row in the slot's views, or hides the slot when the row has fewer.
     */
    protected void bindArticle(ArrayList<Article> rowArticles, int i, View articleView, TextView headline, TextView description, ImageView image) {
        if (articleView == null) {
            return;
        }
        if (i >= rowArticles.size()) {
            articleView.setTag(null);
            articleView.setVisibility(View.INVISIBLE);
            return;
        }
        Article article = rowArticles.get(i);
        articleView.setTag(article);
        articleView.setVisibility(View.VISIBLE);
        loadText(headline, article.Headline, mTypeface, true);
        loadText(description, article.Summary, null, true);
        if (image != null) {
            loadImage(image, article.Image);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            if (holder instanceof FrontPageHolder) {
                for (ArticleSlot slot : ((FrontPageHolder) holder).mSlots) {
                    if (slot.mImage != null) {
                        InfinityProApplication.mImageHandler.cancelLoading(slot.mImage);
                    }
                }
            } else if (holder instanceof Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description) {
                ImageView image = ((Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description) holder).mImage;
                if (image != null) {
                    InfinityProApplication.mImageHandler.cancelLoading(image);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
