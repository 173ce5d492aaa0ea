package com.sollario.subscriptionservice.subscription.component;

import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

/**
 * The callbacks of the subscription services.
 */
public class Listeners {

    /**
     * What the configured services lock, reported once while SubscriptionsHelper builds them,
     * then ready() once every service has answered its stored login.
     */
    public interface Listener_Services {
        void ready();
        void usesSubscriptions();
        void hasPayments();
        void readerRequiresLogin();
        void articlesRequireLogin();
        void appRequiresLogin();
        void commentsRequiresLogin();
        void specificPublicationRequiresLogin(String GUID, boolean isPayments);
    }

    /**
     * The answer to one login attempt.
     */
    public interface Listener_SubscriptionLogin {
        void successful();
        void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage);
    }

    /**
     * An edition the user may open.
     */
    public interface Listener_PaymentResponse {
        void onSuccess(EditionStub editionStub, int position);
    }
}
