package com.sollario.mustachetest.fragment.subscription;

import com.sollario.mustachetest.R;

/**
 * Shown instead of a login when the app sells through the store only: the purchase screen with
 * its own heading.
 */
public class Fragment_Subscription_NoLogin extends Fragment_SubscriptionPurchase {

    @Override
    protected int getLayout() {
        return R.layout.subs_nologin;
    }
}
