package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;

/**
 * The app's subscriptions helper. Its services come from the config's subscriptions section once
 * ConfigHelper has loaded it (loadServices).
 */
public class MixedSubscriptionsHelper extends SubscriptionsHelper {

    public MixedSubscriptionsHelper(MustacheApplication application, PaymentsHelper paymentsHelper, Listener_Services servicesListener) {
        super(application, paymentsHelper, servicesListener);
    }
}
