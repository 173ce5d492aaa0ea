/*
 * Logs into the SollaRio service, which is null when there is no subscriptions helper, on the form
 * that has the subscribe panel. When logged in, the early-access line is written after the parent
 * has set the status.
 */
package com.sollario.mustachetest.fragment.subscription;

import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

/**
 * The SollaRio login form with the subscribe panel.
 */
public class Fragment_SubscriptionLogin_SollaRioCustom_WithSubs extends Fragment_SubscriptionsLogin_WithSubscribe {

    @Override
    protected SubscriptionService getLoginService() {
        return Fragment_SubScriptionLogin_SollaRioCustom.sollarioService(mMustacheApplication);
    }

    @Override
    protected void applyLogOutStyle() {
        super.applyLogOutStyle();
        Fragment_SubScriptionLogin_SollaRioCustom.showAccess(mStatus, getLoginService());
    }
}
