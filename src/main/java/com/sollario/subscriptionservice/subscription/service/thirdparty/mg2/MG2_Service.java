/*
 * Runs a token-based login. parseToken pulls the "mg2token" query value out of a redirect URL into
 * mToken. loadUserCredentials, login and doHandshake all lead to handshake, which sends the token
 * to the server. The HTTP callback passes the answer to parseResponse, which reads "subscriber"
 * and "expires" from the JSON. report then sets isLoggedIn and answers mPendingListener. That
 * listener is shared between handshake and its callback, so a second handshake started before the
 * first one answers replaces the first caller's listener. parseToken must run before a handshake,
 * or the handshake fails with FAILED_NO_CREDENTIALS.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.mg2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.json.JSONObject;

/**
 * MG2 web login: the login page redirects to a URL carrying "mg2token"; the handshake exchanges
 * that token with the MG2 server, which says whether it belongs to a subscriber.
 */
public class MG2_Service extends SubscriptionService {

    /**
     * Serves both as the query parameter name in the redirect URL and as the preferences key for
     * the stored token.
     */
    protected static final String ARGS_TOKEN = "mg2token";

    protected String mToken;
    /**
     * Listener of the handshake in flight; report clears it, so each handshake answers at most
     * once.
     */
    protected Listeners.Listener_SubscriptionLogin mPendingListener;

    public MG2_Service(Context context, AppConfig_SubscriptionModule module, Listeners.Listener_Services serviceListener) {
        super(context, module, serviceListener);
    }

    /** True when url carries a login token, which is kept for doHandshake. */
    public boolean parseToken(String url) {
        try {
            // getQueryParameter returns the decoded value, so a URL ending "?mg2token=abc" gives
            // "abc". A URL whose parse or lookup throws gives false through the catch.
            final String token = Uri.parse(url).getQueryParameter(ARGS_TOKEN);
            if (!TextUtils.isEmpty(token)) {
                // Only a non-empty token replaces mToken; a URL without one leaves any earlier
                // token in place.
                mToken = token;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /** Checks mToken with the MG2 server and reports to mExternalListener. */
    public void doHandshake() {
        handshake(mExternalListener);
    }

    protected void handshake(final Listeners.Listener_SubscriptionLogin listener) {
        try {
            // Without a token no request is made, and the failure is reported at once, without
            // touching mPendingListener.
            if (TextUtils.isEmpty(mToken)) {
                isLoggedIn = false;
                if (listener != null) {
                    listener.failed(LOGIN_FAILURE.FAILED_NO_CREDENTIALS, "NO_TOKEN");
                }
                return;
            }
            // A non-empty module URL takes precedence over the root from resources.
            String root = mModule != null && !TextUtils.isEmpty(mModule.mUrl) ? mModule.mUrl : mContext.getString(R.string.urls_mg2_root_url);
            final SubscriptionGetter getter = new SubscriptionGetter();
            // Uri.encode escapes characters such as "&" and "=", so the token stays a single query
            // value.
            getter.mUrl = root + mContext.getString(R.string.urls_mg2_endpoint_handshake) + "?token=" + Uri.encode(mToken);
            // Set before execute so that the callback, which calls report, finds the listener.
            mPendingListener = listener;
            getter.mListener = new SubscriptionHttp.HttpResponseListener() {
                @Override
                public void finished(SubscriptionResponse response) {
                    parseResponse(response);
                }

                @Override
                public void cancelled() {
                    // A cancelled request is reported as a connection failure, not as a rejected
                    // token.
                    report(false, LOGIN_FAILURE.FAILED_CONNECTION, "CONNECTION");
                }
            };
            getter.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            // A throw while building or starting the request also goes through report, which reads
            // whatever mPendingListener holds at that point.
            report(false, LOGIN_FAILURE.FAILED_CONNECTION, "CONNECTION");
        }
    }

    @Override
    protected void parseResponse(SubscriptionResponse response) {
        try {
            // The JSON is parsed only for a 200 with a body; a null response, another status or an
            // empty body all end as FAILED_WRONG_CREDENTIALS "INVALID_TOKEN".
            if (response != null && response.mStatusCode == 200 && !TextUtils.isEmpty(response.mContent)) {
                final JSONObject json = new JSONObject(response.mContent);
                if (json.optBoolean("subscriber")) {
                    // A missing "expires" gives 0, which hasAuthorisationExpired treats as access
                    // that never ends.
                    mAccessExpires = json.optLong("expires", 0);
                    report(true, null, null);
                } else {
                    // optString gives "" when the server sends no message.
                    report(false, LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, json.optString("message"));
                }
                return;
            }
            report(false, LOGIN_FAILURE.FAILED_WRONG_CREDENTIALS, "INVALID_TOKEN");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Malformed JSON ends here and is reported the same way as a rejected token.
            report(false, LOGIN_FAILURE.FAILED_WRONG_CREDENTIALS, "INVALID_TOKEN");
        }
    }

    private void report(boolean success, LOGIN_FAILURE failure, String message) {
        // isLoggedIn is set before the listener runs, so the listener already sees the new state.
        isLoggedIn = success;
        final Listeners.Listener_SubscriptionLogin listener = mPendingListener;
        // Cleared before the call, so a listener that starts a new handshake keeps its own
        // listener.
        mPendingListener = null;
        if (listener != null) {
            if (success) {
                listener.successful();
            } else {
                listener.failed(failure, message);
            }
        }
    }

    @Override
    public void saveUserCredentials() {
        try {
            // Stores the token and the expiry, not a user name or password; loadUserCredentials
            // below reads back the same two keys.
            getPreferences().edit().putString(ARGS_TOKEN, mToken).putLong(ARGS_EXPIRES, mAccessExpires).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadUserCredentials() {
        try {
            // If reading fails, the handshake below still runs with whatever mToken held before.
            mToken = getPreferences().getString(ARGS_TOKEN, null);
            mAccessExpires = getPreferences().getLong(ARGS_EXPIRES, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so a handshake always follows; with nothing stored it reports NO_TOKEN.
        handshake(mExternalListener);
    }

    @Override
    public void login(Listeners.Listener_SubscriptionLogin externalListener) {
        handshake(externalListener);
    }

    /** MG2 takes its credentials on its own web page; this re-checks the stored token. */
    @Override
    public void login(String username, String password, Listeners.Listener_SubscriptionLogin externalListener, String... args) {
        // username, password and args are unused; credentials are entered on MG2's own web page.
        handshake(externalListener);
    }

    @Override
    public void logout() {
        super.logout();
        // super.logout clears the shared fields and the preferences file; mToken belongs to this
        // class, so it is cleared here, or a later login would hand the old token to the server.
        mToken = null;
    }
}
