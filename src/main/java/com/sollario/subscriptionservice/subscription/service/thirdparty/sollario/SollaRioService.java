/*
 * Logs in with a user name and password. login remembers the credentials and the listener as
 * pending, then POSTs them as JSON to getLoginUrl. The HTTP callback hands the answer to
 * parseResponse. Only an accepted answer moves the pending credentials into mUsername and
 * mPassword, saves them and sets earlyAccess. Every failure goes through report, which resets
 * isLoggedIn and earlyAccess. The base class's stored-credential login and loadUserCredentials
 * reach this file's typed-credential login.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.sollario;

import android.content.Context;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.json.JSONObject;

/**
 * User name and password login against the SollaRio subscriber service. A granted login may also
 * carry early access to editions (EARLY) or plain access (NORMAL).
 */
public class SollaRioService extends SubscriptionService {

    public enum LoginState {
        NONE,
        NORMAL,
        EARLY
    }

    /**
     * Stays NONE until a login is granted; report and logout reset it.
     */
    public LoginState earlyAccess = LoginState.NONE;

    protected Listeners.Listener_SubscriptionLogin mPendingListener;
    /**
     * The pending credentials are held until the server answers, so a refused login leaves
     * mUsername, mPassword and the stored preferences unchanged.
     */
    protected String mPendingUsername;
    protected String mPendingPassword;

    public SollaRioService(Context context, AppConfig_SubscriptionModule module, Listeners.Listener_Services serviceListener) {
        super(context, module, serviceListener);
    }

    protected String getLoginUrl() {
        // A non-empty module URL takes precedence over the login URL in resources.
        if (mModule != null && !TextUtils.isEmpty(mModule.mUrl)) {
            return mModule.mUrl;
        }
        return mContext.getString(R.string.urls_sollario_login);
    }

    @Override
    public void login(String username, String password, Listeners.Listener_SubscriptionLogin externalListener, String... args) {
        try {
            // A new login started before the previous answer arrives replaces this listener, and
            // the earlier caller never hears back.
            mPendingListener = externalListener;
            mPendingUsername = username;
            mPendingPassword = password;

            final JSONObject body = new JSONObject();
            body.put("username", username);
            body.put("password", password);

            final SubscriptionPoster poster = new SubscriptionPoster();
            poster.mUrl = getLoginUrl();
            // Body sent: {"username": ..., "password": ...}.
            poster.mJObject = body;
            poster.mListener = new SubscriptionHttp.HttpResponseListener() {
                @Override
                public void finished(SubscriptionResponse response) {
                    parseResponse(response);
                }

                @Override
                public void cancelled() {
                    // Cancellation is reported as a connection failure with no message.
                    report(LOGIN_FAILURE.FAILED_CONNECTION, null);
                }
            };
            poster.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            report(LOGIN_FAILURE.FAILED_CONNECTION, null);
        }
    }

    /**
     * 200 grants the login; 401 refuses the credentials; 403 knows the user but finds no
     * subscription. The server's "message" is passed on.
     */
    @Override
    protected void parseResponse(SubscriptionResponse response) {
        try {
            // An empty body is parsed as {}, which fails the "status" check below. A null response
            // throws here and ends as FAILED_CONNECTION.
            final JSONObject json = TextUtils.isEmpty(response.mContent) ? new JSONObject() : new JSONObject(response.mContent);
            // The fallback is null, so a missing message reaches the listener as null rather than
            // "".
            final String message = json.optString("message", null);
            // Both conditions are needed: a 200 whose status is not "ok" takes the last branch and
            // is reported as FAILED_WRONG_CREDENTIALS.
            if (response.mStatusCode == 200 && "ok".equalsIgnoreCase(json.optString("status"))) {
                mUsername = mPendingUsername;
                mPassword = mPendingPassword;
                mAccessExpires = json.optLong("expires", 0);
                // A missing "access" counts as normal; any value other than "early" (case ignored)
                // gives NORMAL.
                final String access = json.optString("access", "normal");
                earlyAccess = "early".equalsIgnoreCase(access) ? LoginState.EARLY : LoginState.NORMAL;
                isLoggedIn = true;
                // The credentials are written before the listener hears of success.
                saveUserCredentials();
                final Listeners.Listener_SubscriptionLogin listener = mPendingListener;
                mPendingListener = null;
                if (listener != null) {
                    listener.successful();
                }
            } else if (response.mStatusCode == 403) {
                report(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, message);
            } else {
                // Every status other than an accepted 200 or a 403, such as 401 or 500, ends here.
                report(LOGIN_FAILURE.FAILED_WRONG_CREDENTIALS, message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            report(LOGIN_FAILURE.FAILED_CONNECTION, null);
        }
    }

    private void report(LOGIN_FAILURE failure, String message) {
        isLoggedIn = false;
        // A failed login drops any access level left over from an earlier success.
        earlyAccess = LoginState.NONE;
        final Listeners.Listener_SubscriptionLogin listener = mPendingListener;
        mPendingListener = null;
        if (listener != null) {
            listener.failed(failure, message);
        }
    }

    @Override
    public void logout() {
        super.logout();
        // The base logout knows nothing of earlyAccess, so it is reset here.
        earlyAccess = LoginState.NONE;
    }
}
