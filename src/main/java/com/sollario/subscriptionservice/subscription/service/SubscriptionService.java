package com.sollario.subscriptionservice.subscription.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;

import java.util.ArrayList;

/**
 * One subscription provider. The stored login lives in a private preferences file per service;
 * loadUserCredentials restores it at start-up and reports to mExternalListener.
 */
public abstract class SubscriptionService {

    public enum LOGIN_FAILURE {
        FAILED_NO_SUBSCRIPTION,
        FAILED_WRONG_CREDENTIALS,
        FAILED_NO_CREDENTIALS,
        FAILED_CONNECTION
    }

    protected static final String ARGS_USERNAME = "username";
    protected static final String ARGS_PASSWORD = "password";
    protected static final String ARGS_EXPIRES = "expires";

    public Context mContext;
    public AppConfig_SubscriptionModule mModule;
    public Listeners.Listener_Services mServiceListener;
    public Listeners.Listener_SubscriptionLogin mExternalListener;
    public boolean isLoggedIn = false;

    protected String mUsername;
    protected String mPassword;
    /** When the access granted by the last login ends, in ms; 0 when it does not end. */
    protected long mAccessExpires = 0;

    public SubscriptionService(Context context, AppConfig_SubscriptionModule module, Listeners.Listener_Services serviceListener) {
        mContext = context;
        mModule = module;
        mServiceListener = serviceListener;
    }

    protected SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("subscription_" + getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Logs in again with the stored credentials; with none stored the listener hears
     * FAILED_NO_CREDENTIALS.
     */
    public void loadUserCredentials() {
        try {
            final SharedPreferences sp = getPreferences();
            mUsername = sp.getString(ARGS_USERNAME, null);
            mPassword = sp.getString(ARGS_PASSWORD, null);
            mAccessExpires = sp.getLong(ARGS_EXPIRES, 0);
            login(mExternalListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveUserCredentials() {
        try {
            getPreferences().edit()
                    .putString(ARGS_USERNAME, mUsername)
                    .putString(ARGS_PASSWORD, mPassword)
                    .putLong(ARGS_EXPIRES, mAccessExpires)
                    .commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Login with the stored credentials.
     */
    public void login(Listeners.Listener_SubscriptionLogin externalListener) {
        try {
            if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
                isLoggedIn = false;
                if (externalListener != null) {
                    externalListener.failed(LOGIN_FAILURE.FAILED_NO_CREDENTIALS, "NO_CREDENTIALS");
                }
            } else {
                login(mUsername, mPassword, externalListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Login with typed credentials. The answer goes to externalListener.
     */
    public abstract void login(String username, String password, Listeners.Listener_SubscriptionLogin externalListener, String... args);

    protected abstract void parseResponse(SubscriptionResponse response);

    /**
     * Logs in again with what is stored and reports to mExternalListener.
     */
    public void verifyLogin() {
        login(mExternalListener);
    }

    public void logout() {
        try {
            isLoggedIn = false;
            mUsername = null;
            mPassword = null;
            mAccessExpires = 0;
            getPreferences().edit().clear().commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasAuthorisationExpired() {
        return mAccessExpires != 0 && System.currentTimeMillis() > mAccessExpires;
    }

    /**
     * Cookies ("name=value; ...") that web views need for this login; null when none.
     */
    public ArrayList<String> getCustomCookies() {
        return null;
    }
}
