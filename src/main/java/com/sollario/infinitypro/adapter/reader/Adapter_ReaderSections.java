/*
 * Lists the current edition's sections, binding each row's name and a page label built from
 * ReaderManager's translated word for page and the section's page number. The bound EditionSection
 * is stored as the item view's tag. On a tap, the holder, which listens to its own item view,
 * reads the section back from the tag and reports its page to mPageClickListener together with
 * mPageGroup.
 */
package com.sollario.infinitypro.adapter.reader;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections of the edition being read: the section name and the page it starts on. A tap reports the
 * section's (zero-based) first page to mPageClickListener.
 */
public class Adapter_ReaderSections extends Adapter_Basic {

    /**
     * Filled by the caller; it starts empty, and null is treated as no rows.
     */
    public List<EditionSection> mReaderEditionSections = new ArrayList<>();
    public Listeners.PageClickListener mPageClickListener;
    /**
     * Passed unchanged with every page click.
     */
    public int mPageGroup;

    public Adapter_ReaderSections(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_section_item, parent, false);
        return new SectionContentHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof SectionContentHolder) {
                SectionContentHolder sectionHolder = (SectionContentHolder) holder;
                EditionSection section = mReaderEditionSections.get(position);
                loadText(sectionHolder.mTitle, section.name, mTypeface, false);
                // pageNumber is a one-based string: "5" with a translated word "Page" shows "Page
                // 5".
                loadText(sectionHolder.mPage, ReaderManager.mTranslatedPage + " " + section.pageNumber, mTypeface, false);
                // The tag is replaced on every bind, so a recycled row reports its current
                // section.
                sectionHolder.itemView.setTag(section);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mReaderEditionSections != null ? mReaderEditionSections.size() : 0;
    }

    public class SectionContentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTitle;
        public TextView mPage;

        public SectionContentHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.card_reader_section_title);
            mPage = (TextView) itemView.findViewById(R.id.card_reader_section_page);
            // The holder registers once, at creation, and reads the section from the tag at click
            // time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                EditionSection section = (EditionSection) v.getTag();
                if (mPageClickListener != null && section != null) {
                    // The string is parsed and made zero-based, so "5" becomes page index 4; a
                    // non-numeric value throws, and the click is only logged.
                    mPageClickListener.pageClicked(Integer.parseInt(section.pageNumber) - 1, mPageGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
