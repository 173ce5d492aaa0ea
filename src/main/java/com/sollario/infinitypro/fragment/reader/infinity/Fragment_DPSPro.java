package com.sollario.infinitypro.fragment.reader.infinity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pdftron.pdf.PDFDoc;
import com.sollario.readersdk.components.objects.ReaderPage;

/**
 * A double-page spread: the left page and, when there is one, the right page side by side, each
 * opened through PDFDoc like a single page. The cover (and an unpaired last page) stands alone.
 */
public class Fragment_DPSPro extends Fragment_HorizontalPagePro {

    public PDFDoc mSecondDocument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View firstPage = super.onCreateView(inflater, container, savedInstanceState);
        ReaderPage secondPage = getSecondPage();
        mSecondDocument = openPage(secondPage);

        LinearLayout spread = new LinearLayout(inflater.getContext());
        spread.setOrientation(LinearLayout.HORIZONTAL);
        spread.addView(firstPage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (secondPage != null) {
            spread.addView(createPageView(inflater.getContext(), secondPage), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return spread;
    }

    @Override
    public void onDestroy() {
        closePage(mSecondDocument);
        mSecondDocument = null;
        super.onDestroy();
    }
}
