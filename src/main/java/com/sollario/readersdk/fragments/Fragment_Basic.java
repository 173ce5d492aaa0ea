package com.sollario.readersdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sollario.readersdk.components.objects.ReaderPage;

/**
 * Base of the reader's page fragments. The pager adapters hand each fragment its page (and, for a
 * double-page spread, the second page) as arguments, so fragments restored by the pager keep them.
 */
public class Fragment_Basic extends Fragment {

    private static final String ARG_PAGE = "readerPage";
    private static final String ARG_SECOND_PAGE = "readerSecondPage";

    public static Bundle createArguments(ReaderPage page, ReaderPage secondPage) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, page);
        args.putSerializable(ARG_SECOND_PAGE, secondPage);
        return args;
    }

    public ReaderPage getPage() {
        return getArguments() != null ? (ReaderPage) getArguments().getSerializable(ARG_PAGE) : null;
    }

    public ReaderPage getSecondPage() {
        return getArguments() != null ? (ReaderPage) getArguments().getSerializable(ARG_SECOND_PAGE) : null;
    }
}
