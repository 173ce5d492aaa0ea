/*
 * A vertical-reader page built from Fragment_HorizontalPagePro's static helpers. onCreateView
 * opens the page's PDF into mDocument and builds the same thumbnail-or-placeholder view, and
 * onDestroy closes the document.
 */
package com.sollario.infinitypro.fragment.reader.infinity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pdftron.pdf.PDFDoc;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

/**
 * One page of the vertical reader, opened and shown like a horizontal page.
 */
public class Fragment_VerticalPagePro extends Fragment_InfinityVerticalPage {

    /**
     * Unlike the horizontal page, no page count is read from it.
     */
    public PDFDoc mDocument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReaderPage page = getPage();
        mDocument = Fragment_HorizontalPagePro.openPage(page);
        return Fragment_HorizontalPagePro.createPageView(inflater.getContext(), page);
    }

    @Override
    public void onDestroy() {
        Fragment_HorizontalPagePro.closePage(mDocument);
        mDocument = null;
        super.onDestroy();
    }
}
