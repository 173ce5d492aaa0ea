package com.sollario.readersdk.fragments.infinity;

import com.sollario.readersdk.fragments.Fragment_Basic;

/**
 * Base of the pages shown by the vertical pager: one page per fragment.
 */
public class Fragment_InfinityVerticalPage extends Fragment_Basic {
}
