/*
 * Swaps in the Vulcan adapter for the phone supplements screen and keeps everything else the
 * parent fragment does, including its layout manager, since that method is not overridden here.
 */
package com.sollario.mustachetest.fragment.supplements.vulcan;

import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Recycled;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Recycled_Vulcan;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Phone;

/**
 * The Vulcan-style supplements screen: the same rows drawn by the Vulcan adapter.
 */
public class Fragment_SupplementsContainer_Vulcan_Phone extends Fragment_SupplementsContainer_Phone {

    @Override
    protected Adapter_Mixed_Supplements_Recycled createAdapter() {
        // mApplication is inherited from the parent fragment and handed to the Vulcan adapter.
        return new Adapter_Mixed_Supplements_Recycled_Vulcan(mApplication);
    }
}
