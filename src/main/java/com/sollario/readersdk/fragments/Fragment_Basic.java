package com.sollario.readersdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sollario.readersdk.components.objects.ReaderPage;

/**
 * Base of the reader's page fragments. The pager adapters hand each fragment its page (and, for a
 * double-page spread, the second page), its pager position and the edition folder as arguments, so
 * fragments restored by the pager keep them.
 */
public class Fragment_Basic extends Fragment {

    public static final String ARG_PAGE = "readerPage";
    public static final String ARG_SECOND_PAGE = "readerSecondPage";
    public static final String ARG_POSITION = "position";
    public static final String ARG_ROOT_DIR = "rootDir";

    public static Bundle createArguments(int position, String rootDir, ReaderPage page, ReaderPage secondPage) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_ROOT_DIR, rootDir);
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

    public int getPosition() {
        return getArguments() != null ? getArguments().getInt(ARG_POSITION) : 0;
    }

    public String getRootDir() {
        return getArguments() != null ? getArguments().getString(ARG_ROOT_DIR) : null;
    }
}
