package com.sollario.mustachetest.adapter.supplements;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.mustachetest.R;

/**
 * The horizontal strip of one supplement's editions: a tap on a cover opens it
 * (mButtonClickListener), the button downloads it (mSavedClickListener) or reads it once
 * downloaded.
 */
public class Adapter_Mixed_Supplements_Editions extends Adapter_EditionContent_Basic {

    public int mTitleColour = Color.BLACK;
    public RecyclerView mRecyclerView;

    public Adapter_Mixed_Supplements_Editions(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.editions_card_supplement_edition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof EditionContentHolder && ((EditionContentHolder) holder).mTitle != null) {
            ((EditionContentHolder) holder).mTitle.setTextColor(mTitleColour);
        }
    }
}
