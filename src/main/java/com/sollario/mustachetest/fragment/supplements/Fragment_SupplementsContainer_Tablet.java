package com.sollario.mustachetest.fragment.supplements;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The supplements screen on tablets: the supplements in two columns.
 */
public class Fragment_SupplementsContainer_Tablet extends Fragment_SupplementsContainer_Phone {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }
}
