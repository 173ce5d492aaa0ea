/*
 * Adapts OAuth token handling to the SubscriptionService interface. Each entry point copies a
 * listener, and for most a context, into the handler from getOauthHandler, then delegates to it.
 * Both login overloads and loadUserCredentials only check stored tokens; the username, password
 * and extra arguments are not used. logout clears the base state first and then the stored tokens.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.oauth;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

public abstract class OauthService extends SubscriptionService {

    protected OauthHandler mOauthHandler;

    public OauthService(Context context, AppConfig_SubscriptionModule module,
                        Listeners.Listener_Services serviceListener) {
        super(context, module, serviceListener);

        // getOauthHandler is called during construction, after the base constructor. A subclass
        // implementation therefore runs before that subclass's own fields are initialised.
        mOauthHandler = getOauthHandler();

    }

    protected abstract OauthHandler getOauthHandler();

    @Override
    public void loadUserCredentials() {
        try {

            // This uses the service's stored listener, whereas login uses the listener passed in.
            // The handler keeps whichever listener was set last.
            mOauthHandler.mExternalListener = mExternalListener;
            mOauthHandler.mContext = mContext;
            mOauthHandler.loadTokens();

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean hasAuthorisationExpired() {
        boolean hasExpired = false;
        try {
            hasExpired =  mOauthHandler.hasAccessExpired();
        } catch(Exception ex) {
            ex.printStackTrace();
            // If the handler throws, the base class's answer is returned instead of the default
            // false.
            return super.hasAuthorisationExpired();
        }
        return hasExpired;
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin externalListener) {
        try {

            mOauthHandler.mExternalListener = externalListener;
            mOauthHandler.mContext = mContext;
            mOauthHandler.loadTokens();

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void login(String username, String password,
                      Listeners.Listener_SubscriptionLogin externalListener, String... args) {
        try {

            mOauthHandler.mExternalListener = externalListener;
            mOauthHandler.mContext = mContext;
            mOauthHandler.loadTokens();

        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void parseResponse(SubscriptionResponse result) {

    }

    @Override
    public void verifyLogin() {
        try {

            // Only the listener is set here, not the context, so the handler uses the context it
            // already holds.
            mOauthHandler.mExternalListener = mExternalListener;
            mOauthHandler.refreshAccessToken();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void logout() {
        super.logout();
        try {
            // The null check covers a getOauthHandler that returned null.
            if (mOauthHandler != null) {
                mOauthHandler.logoutOauth();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getCustomCookies() {
        // No custom cookies are supplied; the method returns null, not an empty list.
        return null;
    }



}
