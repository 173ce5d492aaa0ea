/*
 * Treats an owned Google Play subscription as the login. Every login path, whether start-up, the
 * stored-credential login or the typed-credential form, ends in the same check:
 * PaymentsHelper.hasSubscription decides isLoggedIn, and the given listener hears successful or
 * FAILED_NO_SUBSCRIPTION before login returns. Nothing is read from the preferences file at
 * start-up.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.google;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

/**
 * The Google Play "login": logged in while the store account owns one of the subscription
 * products. There are no credentials; every login asks the store again.
 */
public class GoogleService extends SubscriptionService {

    /** Editions can also be bought one by one. */
    public boolean hasSinglePurchase;

    /**
     * Source of the store's answer; when null, every login reports FAILED_NO_SUBSCRIPTION.
     */
    protected PaymentsHelper mPaymentsHelper;

    public GoogleService(Context context, AppConfig_SubscriptionModule module, Listeners.Listener_Services serviceListener, PaymentsHelper paymentsHelper) {
        super(context, module, serviceListener);
        mPaymentsHelper = paymentsHelper;
        // With no module config, single purchases count as off.
        hasSinglePurchase = module != null && module.mSinglePurchase;
    }

    @Override
    public void loadUserCredentials() {
        // Skips the base class's preferences read, since there are no stored credentials to
        // restore.
        login(mExternalListener);
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin externalListener) {
        try {
            // A null helper counts as "no subscription" rather than throwing.
            isLoggedIn = mPaymentsHelper != null && mPaymentsHelper.hasSubscription();
            if (externalListener != null) {
                if (isLoggedIn) {
                    externalListener.successful();
                } else {
                    externalListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, "NO_PURCHASE");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void login(String username, String password, Listeners.Listener_SubscriptionLogin externalListener, String... args) {
        // username, password and args are ignored, so a typed login is the same store check.
        login(externalListener);
    }

    /**
     * Left empty because the store's answer comes straight from PaymentsHelper, never as an HTTP
     * response.
     */
    @Override
    protected void parseResponse(SubscriptionResponse response) {
    }
}
