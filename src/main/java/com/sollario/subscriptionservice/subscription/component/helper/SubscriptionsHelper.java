/*
 * Turns the config's subscription modules into login services and answers whether the reader, app,
 * articles, comments, editions and publications may be opened. loadServices maps each module type
 * to one of the key literals and creates the matching service. It records each lock flag and
 * reports it to Listener_Services, then asks every service to restore its stored login, counting
 * the answers down to a single ready(). The trackLogin wrapper keeps each service's isLoggedIn
 * current. The access checks combine the lock flags with whether any service is logged in, and
 * edition and publication checks go to PaymentsHelper.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.mg2.MG2_Service;
import com.sollario.subscriptionservice.subscription.service.thirdparty.piano.PianoService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds the services built from the config's subscription modules, keyed by the literals below
 * (callers compare hasLogin() with them by identity), and answers the access questions.
 */
public class SubscriptionsHelper {

    public enum LOGIN_STATUS {
        VERIFIED,
        NOT_LOGGED_IN,
        ACCESS_EXPIRED
    }

    /**
     * hasLogin returns this when nobody is logged in; it is never a key of mServices, so looking
     * it up gives null.
     */
    public static final String NO_LOGIN = "noLogin";
    public static final String KEY_PAYMENTS = "Payments";
    public static final String KEY_MG2 = "MG2";
    public static final String KEY_OAUTH = "Oauth";
    public static final String KEY_SOLLARIO = "SollaRio";

    /**
     * LinkedHashMap keeps config order, so hasLogin and verifyLogin pick the first logged-in
     * service in that order; a later module with the same key replaces the earlier one.
     */
    public HashMap<String, SubscriptionService> mServices = new LinkedHashMap<String, SubscriptionService>();

    protected Context mContext;
    protected PaymentsHelper mPaymentsHelper;
    protected Listeners.Listener_Services mServicesListener;

    /**
     * loadServices sets these to true when any module asks for the lock; nothing here sets them
     * back to false.
     */
    protected boolean mReaderLocked;
    protected boolean mAppLocked;
    protected boolean mArticlesLocked;
    protected boolean mCommentsLocked;
    protected boolean mPublicationsLocked;

    /**
     * mPending counts services that have not yet answered their stored-login check; mReady keeps
     * ready() to one call per loadServices.
     */
    private int mPending;
    private boolean mReady;

    public SubscriptionsHelper(Context context, PaymentsHelper paymentsHelper, Listeners.Listener_Services servicesListener) {
        mContext = context;
        mPaymentsHelper = paymentsHelper;
        mServicesListener = servicesListener;
    }

    /**
     * Builds one service per known module, reports what they lock, restores each stored login and
     * calls ready() once all have answered.
     */
    public void loadServices(AppConfig_Subscriptions config) {
        mServices.clear();
        mReady = false;
        try {
            if (config != null && config.mModules != null) {
                for (final AppConfig_SubscriptionModule module : config.mModules) {
                    final String key = getServiceKey(module.mType);
                    // Unknown types get no key and are skipped without any listener call.
                    final SubscriptionService service = key == null ? null : createService(key, module);
                    if (service == null) {
                        continue;
                    }
                    mServices.put(key, service);
                    // == is enough because getServiceKey returns the constant instances
                    // themselves.
                    final boolean isPayments = key == KEY_PAYMENTS;
                    if (isPayments) {
                        if (mPaymentsHelper != null) {
                            mPaymentsHelper.setProducts(module);
                        }
                        // Reported once per payments module, before any login is checked.
                        mServicesListener.hasPayments();
                    } else {
                        mServicesListener.usesSubscriptions();
                    }
                    if (module.mReaderRequiresLogin) {
                        mReaderLocked = true;
                        mServicesListener.readerRequiresLogin();
                    }
                    if (module.mArticlesRequireLogin) {
                        mArticlesLocked = true;
                        mServicesListener.articlesRequireLogin();
                    }
                    if (module.mAppRequiresLogin) {
                        mAppLocked = true;
                        mServicesListener.appRequiresLogin();
                    }
                    if (module.mCommentsRequireLogin) {
                        mCommentsLocked = true;
                        mServicesListener.commentsRequiresLogin();
                    }
                    // Fires once for each locked GUID and passes whether the locking module is the
                    // payments one.
                    if (module.mLockedPublications != null) {
                        for (final String guid : module.mLockedPublications) {
                            mPublicationsLocked = true;
                            mServicesListener.specificPublicationRequiresLogin(guid, isPayments);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The count is taken from the map after building, so a skipped module or a replaced
        // duplicate is not waited for; with two services, ready() comes after the second answer,
        // whether success or failure.
        mPending = mServices.size();
        if (mPending == 0) {
            reportReady();
            return;
        }
        for (final SubscriptionService service : mServices.values()) {
            // The counting listener is installed before loadUserCredentials, so an answer given
            // during that call is still counted.
            service.mExternalListener = trackLogin(service, new Listeners.Listener_SubscriptionLogin() {
                @Override
                public void successful() {
                    serviceAnswered();
                }

                @Override
                public void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage) {
                    serviceAnswered();
                }
            });
            service.loadUserCredentials();
        }
    }

    private void serviceAnswered() {
        mPending--;
        // Using <= 0, together with the mReady guard in reportReady, keeps ready() to one call
        // even if a service answers more than once.
        if (mPending <= 0) {
            reportReady();
        }
    }

    private void reportReady() {
        if (!mReady) {
            mReady = true;
            if (mServicesListener != null) {
                mServicesListener.ready();
            }
        }
    }

    /** The key for a module type, or null for a type this app has no service for. */
    protected String getServiceKey(String type) {
        // Matching ignores case and accepts aliases: "google" maps to Payments and "PIANO" maps to
        // Oauth.
        if (KEY_PAYMENTS.equalsIgnoreCase(type) || "Google".equalsIgnoreCase(type)) {
            return KEY_PAYMENTS;
        } else if (KEY_MG2.equalsIgnoreCase(type)) {
            return KEY_MG2;
        } else if (KEY_OAUTH.equalsIgnoreCase(type) || "Piano".equalsIgnoreCase(type)) {
            return KEY_OAUTH;
        } else if (KEY_SOLLARIO.equalsIgnoreCase(type)) {
            return KEY_SOLLARIO;
        }
        return null;
    }

    protected SubscriptionService createService(String key, AppConfig_SubscriptionModule module) {
        // Keys are compared by identity, so only the constants returned by getServiceKey select a
        // service; an equal string built elsewhere returns null.
        if (key == KEY_PAYMENTS) {
            return new GoogleService(mContext, module, mServicesListener, mPaymentsHelper);
        } else if (key == KEY_MG2) {
            return new MG2_Service(mContext, module, mServicesListener);
        } else if (key == KEY_OAUTH) {
            return new PianoService(mContext, module, mServicesListener);
        } else if (key == KEY_SOLLARIO) {
            return new SollaRioService(mContext, module, mServicesListener);
        }
        return null;
    }

    /** Wraps listener so that the service's isLoggedIn follows the answer. */
    protected Listeners.Listener_SubscriptionLogin trackLogin(final SubscriptionService service, final Listeners.Listener_SubscriptionLogin listener) {
        return new Listeners.Listener_SubscriptionLogin() {
            @Override
            public void successful() {
                // isLoggedIn is set before the wrapped listener runs, so that listener already
                // sees the new state in hasLogin and in the access checks.
                service.isLoggedIn = true;
                if (listener != null) {
                    listener.successful();
                }
            }

            @Override
            public void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage) {
                service.isLoggedIn = false;
                if (listener != null) {
                    listener.failed(failureType, errorMessage);
                }
            }
        };
    }

    /** The key of the first logged-in service, else "noLogin". */
    public String hasLogin() {
        // Returns the constant key instance, which callers compare with == against NO_LOGIN and
        // the KEY_ constants.
        for (final String key : mServices.keySet()) {
            if (mServices.get(key).isLoggedIn) {
                return key;
            }
        }
        return NO_LOGIN;
    }

    /** The service that takes a user name and password, or null. */
    public SubscriptionService getUserPasswordService() {
        return mServices.get(KEY_SOLLARIO);
    }

    private boolean isLoggedIn() {
        return hasLogin() != NO_LOGIN;
    }

    private boolean nothingLocked() {
        // A configured payments service counts as a lock even when no flag is set, so with
        // Payments the reader opens only after a login.
        return !mReaderLocked && !mAppLocked && !mPublicationsLocked && !mServices.containsKey(KEY_PAYMENTS);
    }

    public boolean canAccessReader() {
        return nothingLocked() || isLoggedIn();
    }

    /** True only for a login that opens the whole app. */
    public boolean canAccessApp() {
        // Unlike the other checks, an unlocked app gives false here, so false does not by itself
        // mean the app is closed.
        return mAppLocked && isLoggedIn();
    }

    public boolean canAccessArticles() {
        return !mArticlesLocked || isLoggedIn();
    }

    public boolean canAccessComments() {
        return !mCommentsLocked || isLoggedIn();
    }

    public boolean canAccessEdition(String editionGuid) {
        // With no PaymentsHelper, or before its products are set, every edition is refused.
        return mPaymentsHelper != null && mPaymentsHelper.isAccessAllowed(editionGuid);
    }

    public boolean canAccessPublication(String pubGuid) {
        // The null edition GUID makes PaymentsHelper skip the per-edition rules, so only a
        // subscription or an owned publication product counts.
        return mPaymentsHelper != null && mPaymentsHelper.isAccessAllowed(pubGuid, null);
    }

    /** True when a logged-in service's access has run out. */
    public boolean hasAccessExpired() {
        for (final SubscriptionService service : mServices.values()) {
            if (service.isLoggedIn && service.hasAuthorisationExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Verifies the expired login (else the active one) again; with no login the listener hears
     * FAILED_NO_CREDENTIALS.
     */
    public void verifyLogin(Listeners.Listener_SubscriptionLogin listener) {
        SubscriptionService target = null;
        for (final SubscriptionService service : mServices.values()) {
            // An expired login takes priority over any other logged-in service.
            if (service.isLoggedIn && service.hasAuthorisationExpired()) {
                target = service;
                break;
            }
        }
        if (target == null) {
            // With nobody logged in, hasLogin gives NO_LOGIN and the lookup yields null, which
            // leads to the failure below.
            target = mServices.get(hasLogin());
        }
        if (target == null) {
            if (listener != null) {
                listener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_CREDENTIALS, NO_LOGIN);
            }
            return;
        }
        // Replaces the listener set by loadServices, so from now on answers go to the caller
        // instead of the ready countdown; isLoggedIn still follows them.
        target.mExternalListener = trackLogin(target, listener);
        target.verifyLogin();
    }

    public void logout() {
        for (final SubscriptionService service : mServices.values()) {
            // Only logged-in services are asked to log out; isLoggedIn itself is not changed here.
            if (service.isLoggedIn) {
                service.logout();
            }
        }
    }
}
