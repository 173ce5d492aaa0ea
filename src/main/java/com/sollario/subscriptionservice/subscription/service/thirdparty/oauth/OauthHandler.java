/*
 * Keeps OAuth tokens in a private SharedPreferences file and drives token requests for a subclass
 * that knows the provider. The client values and endpoints are read from string resources by init
 * during construction. loadTokens compares the stored expiry with the clock and then reports
 * success, starts a refresh, or reports failure to mExternalListener. A code exchange or refresh
 * gets its form arguments from getTokenEndpoint, posts them with a SubscriptionPoster, and passes
 * the reply to handleAccessTokenResponse. saveTokens stores an access token, a refresh token and
 * an absolute expiry, and logoutOauth removes all three.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.HashMap;

public abstract class OauthHandler {

    /**
     * Listeners receive these values as the detail string through name(), so renaming a constant
     * changes the text they get.
     */
    public enum OAUTH_ERROR {
        NO_TOKEN,
        NO_REFRESH_TOKEN,
        ERROR_GETTING_REFRESH_TOKEN,
        ERROR_GETTING_ACCESS_TOKEN,
        ERROR_CHECKING_ACCESS_TOKEN,
        NOT_GRANTED
    }

    /**
     * loadTokens, saveTokens, refreshAccessToken, hasAccessExpired and logoutOauth all share this
     * file and these keys. Changing a name leaves tokens saved under the old name invisible.
     */
    protected static final String FILE_OAUTH_TOKENS = "oauthTokens";
    protected static final String ARGS_OAUTH_TOKEN_ACCESS = "accessToken";
    protected static final String ARGS_OAUTH_TOKEN_REFRESH = "refreshToken";
    protected static final String ARGS_OAUTH_TOKEN_EXPIRES = "tokenExpires";

    /**
     * Key in the map returned by getTokenEndpoint that holds the URL to post to. It is removed
     * before the rest of the map is sent as form fields.
     */
    public static final String ARGS_URL = "baseUrl";

    public String mRedirectScheme;

    protected Context mContext;
    protected SubscriptionPoster mSubscriptionPoster;
    protected SubscriptionGetter mSubscriptionGetter;
    protected String mClientId;
    protected String mClientSecret;
    protected String mResourceId;
    protected String mRedirectHost;
    protected String mCodeEndpoint;
    protected String mAccessCheckEndpoint;
    protected String mTokenEndpoint;
    public Listeners.Listener_SubscriptionLogin  mExternalListener;

    /**
     * init runs inside this constructor, before any subclass field initialisers. An override of
     * init therefore cannot rely on the subclass's own fields.
     */
    public OauthHandler(Context context) {
        mContext = context;
        try {
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The reads share a single catch, so if one lookup throws, every field after it stays null.
     */
    protected void init() {
        try {
            mClientId = mContext.getString(R.string.config_oauth_clientId);
            mClientSecret = mContext.getString(R.string.config_oauth_clientSecret);
            mResourceId = mContext.getString(R.string.config_oauth_resourceId);
            mRedirectScheme = mContext.getString(R.string.config_oauth_redirectScheme);
            mRedirectHost = mContext.getString(R.string.config_oauth_redirectHost);
            mCodeEndpoint = mContext.getString(R.string.config_oauth_endPoint_code);
            mTokenEndpoint = mContext.getString(R.string.config_oauth_endPoint_token);
            mAccessCheckEndpoint = mContext.getString(R.string.config_oauth_endPoint_checkAccess);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The outcome is reported only through mExternalListener, so it has to be set before this
     * call. OauthService sets it each time before calling.
     */
    public void loadTokens() {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_OAUTH_TOKENS, Context.MODE_PRIVATE);
            if(sp.contains(ARGS_OAUTH_TOKEN_ACCESS)) {

                // A missing expiry defaults to 0, so an access token saved without one is treated
                // as expired and goes down the refresh path.
                long expiryTime = sp.getLong(ARGS_OAUTH_TOKEN_EXPIRES, 0);
                long currentTime = System.currentTimeMillis();

                // Example: a token saved at time T with expiresSeconds 3600 gets an expiry of T +
                // 3,600,000 ms. Any check before that moment succeeds without a network call.
                if(currentTime < expiryTime) {
                    // token is valid
                    mExternalListener.successful();
                } else {
                    // try and get new access token
                    String refreshToken =sp.getString(ARGS_OAUTH_TOKEN_REFRESH, null);
                    // A missing or empty refresh token reports NO_REFRESH_TOKEN without making any
                    // request.
                    if(!TextUtils.isEmpty(refreshToken)) {
                        getOrRefreshAccessToken(null, refreshToken);
                    } else {
                        mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, OAUTH_ERROR.NO_REFRESH_TOKEN.name());
                    }
                }
            } else {
                mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, OAUTH_ERROR.NO_TOKEN.name());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * expiresSeconds counts from now. It is turned into an absolute wall-clock time in
     * milliseconds so that later checks compare it directly with currentTimeMillis.
     */
    protected void saveTokens(String access, String refresh, long expiresSeconds) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_OAUTH_TOKENS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(ARGS_OAUTH_TOKEN_ACCESS, access);
            editor.putString(ARGS_OAUTH_TOKEN_REFRESH, refresh);
            // calculate expiry time
            long expiryTime = System.currentTimeMillis()+expiresSeconds*1000L;
            editor.putLong(ARGS_OAUTH_TOKEN_EXPIRES, expiryTime);
            // commit writes synchronously, so the new values are on disk before this method
            // returns.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public abstract String getCodeEndpointUrl();

    /**
     * Returns the form arguments for the token request, with the target URL under ARGS_URL.
     * Exactly one of authCode and refreshToken is non-null, depending on the caller. Returning
     * null makes getOrRefreshAccessToken do nothing and send no callback.
     */
    public abstract HashMap<String, String> getTokenEndpoint(String authCode, String refreshToken);

    public abstract String getAccessCheckEndpoint();

    /**
     * Exchanges an authorisation code for tokens by passing a null refresh token.
     */
    public void getAccessToken(String authCode) {
        try {
            getOrRefreshAccessToken(authCode, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If no refresh token is stored, or it is empty, this returns without sending any callback.
     */
    public void refreshAccessToken() {
        try {
            // check if there is a refresh token stored
            SharedPreferences sp = mContext.getSharedPreferences(OauthHandler.FILE_OAUTH_TOKENS, Context.MODE_PRIVATE);
            if(sp.contains(OauthHandler.ARGS_OAUTH_TOKEN_REFRESH)) {
                String refreshToken = sp.getString(OauthHandler.ARGS_OAUTH_TOKEN_REFRESH, null);
                if(!TextUtils.isEmpty(refreshToken)) {
                    getOrRefreshAccessToken(null, refreshToken);
                }
            }
        } catch (Exception ex) {
            failedGettingAccessToken();
            ex.printStackTrace();
        }
    }

    /**
     * The request runs asynchronously: this method returns as soon as the poster starts, and the
     * result arrives later through the poster's listener.
     */
    protected void getOrRefreshAccessToken(String authCode, String refreshToken) {
        try {

            HashMap<String, String> args = getTokenEndpoint(authCode, refreshToken);
            if(args != null) {
                // A new poster is created for each call because an AsyncTask instance can only be
                // executed once.
                mSubscriptionPoster = new SubscriptionPoster();
                mSubscriptionPoster.mUrl = args.get(ARGS_URL);
                // This changes the map returned by getTokenEndpoint. Everything left in it after
                // the URL is removed is sent as form fields.
                args.remove(ARGS_URL);
                mSubscriptionPoster.mFormContent = args;
                mSubscriptionPoster.mListener = new SubscriptionHttp.HttpResponseListener() {
                    @Override
                    public void finished(SubscriptionResponse response) {
                        // Error statuses arrive here as well, so handleAccessTokenResponse has to
                        // tell success from failure by looking at the response.
                        if(response != null) {
                            try {
                                handleAccessTokenResponse(response);
                            } catch (Exception ex) {
                                failedGettingAccessToken();
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void cancelled() {
                        // Reached when the POST could not be built or any exception occurred while
                        // sending it or reading the reply.
                        try {
                            failedGettingAccessToken();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                mSubscriptionPoster.execute();
            }
        } catch (Exception ex) {
            failedGettingAccessToken();
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the direct calls in loadTokens, this skips the report when no listener is set.
     */
    protected void failedGettingAccessToken() {
        try {
            if(mExternalListener != null) {
                mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, OAUTH_ERROR.ERROR_GETTING_ACCESS_TOKEN.name());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing in this class calls this; it is protected and available to subclasses.
     */
    protected void failedCheckingAccessToken() {
        try {
            if(mExternalListener != null) {
                mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, OAUTH_ERROR.ERROR_CHECKING_ACCESS_TOKEN.name());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void handleAccessTokenResponse(SubscriptionResponse response);

    protected abstract void checkAccessToken(String content);

    /**
     * Returns false when no expiry is stored, whereas loadTokens treats a missing token as a
     * failure. The comparison is strict: at exactly the expiry millisecond this reports not
     * expired, while loadTokens already goes to refresh.
     */
    public boolean hasAccessExpired() {
        boolean hasExpired = false;
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_OAUTH_TOKENS, Context.MODE_PRIVATE);
            // check current timer compared to expiry time
            if (sp.contains(ARGS_OAUTH_TOKEN_EXPIRES)) {
                long expires = sp.getLong(ARGS_OAUTH_TOKEN_EXPIRES, 0);
                if(System.currentTimeMillis() > expires) {
                    // needs refreshing
                    hasExpired = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasExpired;
    }

    /**
     * Only the three stored keys are removed; the config fields and the listener are kept. A later
     * loadTokens then reports NO_TOKEN.
     */
    public void logoutOauth() {
        try {
            SharedPreferences sp = mContext.getSharedPreferences(FILE_OAUTH_TOKENS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(ARGS_OAUTH_TOKEN_ACCESS);
            editor.remove(ARGS_OAUTH_TOKEN_REFRESH);
            editor.remove(ARGS_OAUTH_TOKEN_EXPIRES);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void handleCheckAccessTokenResponse(SubscriptionResponse response);


}
