/*
 * Shows the Vulcan supplements screen in a two-column grid and keeps the Vulcan adapter from its
 * parent.
 */
package com.sollario.mustachetest.fragment.supplements.vulcan;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The Vulcan-style supplements screen on tablets: two columns.
 */
public class Fragment_SupplementsContainer_Vulcan_Tablet extends Fragment_SupplementsContainer_Vulcan_Phone {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The span count of 2 puts two items in each grid row.
        return new GridLayoutManager(getActivity(), 2);
    }
}
