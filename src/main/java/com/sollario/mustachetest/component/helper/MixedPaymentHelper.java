package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;

/**
 * The app's Play billing helper; its texts are the app's translations.
 */
public class MixedPaymentHelper extends PaymentsHelper {

    public MixedPaymentHelper(MustacheApplication application) {
        super(application);
    }
}
