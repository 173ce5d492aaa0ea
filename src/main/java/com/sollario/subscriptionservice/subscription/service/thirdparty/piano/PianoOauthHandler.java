/*
 * Runs the Piano version of the OAuth login. It builds the authorization URL and the fields for
 * the token request, parses the token reply, and then confirms access with a separate access-check
 * request. handleAccessTokenResponse saves valid tokens and calls checkAccessToken. That method
 * sends an asynchronous SubscriptionGetter request whose listener passes the reply to
 * handleCheckAccessTokenResponse, which reports success or a no-subscription failure to
 * mExternalListener. Errors at the token stage go to failedGettingAccessToken and errors at the
 * check stage go to failedCheckingAccessToken.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.piano;

import android.content.Context;
import android.text.TextUtils;

import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class PianoOauthHandler extends OauthHandler {

    public PianoOauthHandler(Context context) {
        super(context);
    }

    @Override
    protected void handleAccessTokenResponse(SubscriptionResponse _result) {
        try {

            //Make sure we got results
            if(_result != null && _result.mStatusCode == 200 && !TextUtils.isEmpty(_result.mContent)) {
                // Malformed content makes the JSONObject constructor throw JSONException, which
                // the catch below reports as a failed token request.
                JSONObject rootObj = new JSONObject(_result.mContent);
                if(rootObj != null) {
                    String accessToken = rootObj.optString("access_token");
                    String refreshToken = rootObj.optString("refresh_token");
                    // A missing or non-numeric expires_in defaults to 0, so the check below
                    // rejects replies without a usable lifetime.
                    long expiresIn = rootObj.optLong("expires_in",0);
                    if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && expiresIn != 0) {
                        saveTokens(accessToken, refreshToken, expiresIn);
                        // Tokens are saved before the access check, so they persist even if the
                        // check later fails; a refusal removes them.
                        checkAccessToken(accessToken);
                        // Only a complete token set returns here; every other path falls through
                        // to the throw.
                        return;
                    }
                }
            }
            // The exception only routes a rejected reply into the catch; its message includes the
            // response for the stack trace.
            throw new Exception("Error - Unexpected response: " + _result);
        } catch (Exception e) {
            failedGettingAccessToken();
            e.printStackTrace();
        }
    }

    @Override
    protected void checkAccessToken(String _accessToken) {
        try {
            String tempAccessCheckEndpoint = getAccessCheckEndpoint();
            // getAccessCheckEndpoint returns null when building fails; then no request is sent and
            // no listener is called from here.
            if (!TextUtils.isEmpty(tempAccessCheckEndpoint)) {
                // Each check creates a new getter and overwrites the shared field.
                mSubscriptionGetter = new SubscriptionGetter();
                mSubscriptionGetter.mUrl = tempAccessCheckEndpoint;
                mSubscriptionGetter.mCustomHeaders = new HashMap<String, String>();
                mSubscriptionGetter.mCustomHeaders.put("Authorization", "Bearer " + _accessToken);
                mSubscriptionGetter.mCustomContentType = "application/x-www-form-urlencoded";
                mSubscriptionGetter.mListener = new SubscriptionHttp.HttpResponseListener() {
                    @Override
                    public void finished(SubscriptionResponse _result) {
                        // A null result is ignored, so neither success nor failure is reported for
                        // it.
                        if (_result != null) {
                            try {
                                handleCheckAccessTokenResponse(_result);
                            } catch (Exception e) {
                                failedCheckingAccessToken();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void cancelled() {
                        try {
                            failedCheckingAccessToken();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                mSubscriptionGetter.execute();
            }
        } catch (Exception e) {
            failedCheckingAccessToken();
            e.printStackTrace();
        }
    }

    @Override
    protected void handleCheckAccessTokenResponse(SubscriptionResponse _result) {
        try {
            //Make sure we got results
            if(_result != null && _result.mStatusCode == 200 && !TextUtils.isEmpty(_result.mContent)) {
                JSONObject rootObj = new JSONObject(_result.mContent);
                if(rootObj != null) {
                    JSONObject access = rootObj.optJSONObject("access");
                    if(access != null) {
                        // optBoolean returns false when "granted" is absent, so a missing flag
                        // counts as a refusal.
                        boolean isGranted = access.optBoolean("granted");
                        if(isGranted)
                        {
                            if(mExternalListener != null)
                                mExternalListener.successful();
                        }
                        else
                        {
                            // A refused account keeps no token, so a later start does not count it as logged in.
                            logoutOauth();
                            if(mExternalListener != null)
                                mExternalListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, OAUTH_ERROR.NOT_GRANTED.name());
                        }

                        // Returns after either outcome; a reply with no "access" object falls
                        // through to the throw and is reported as a failed check.
                        return;
                    }
                }
            }
            throw new Exception("Error - Unexpected response: " + _result);
        } catch (Exception e) {
            failedCheckingAccessToken();
            e.printStackTrace();
        }

    }

    @Override
    public String getCodeEndpointUrl(){
        try {
            String callbackUrl = mRedirectScheme + "://" + mRedirectHost;

            StringBuilder builder = new StringBuilder();
            builder.append(mCodeEndpoint);

            if(!mCodeEndpoint.contains("?"))
                builder.append("?");
            else if(!mCodeEndpoint.endsWith("?"))
                builder.append("&");

            builder.append("response_type=code");
            builder.append("&");
            builder.append("client_id=");
            builder.append(mClientId);
            builder.append("&");
            builder.append("redirect_uri=");
            builder.append(callbackUrl);
            builder.append("&");
            builder.append("disable_sign_up=true");

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when building throws, e.g. a null mCodeEndpoint fails at contains.
        return null;
    }

    @Override
    public HashMap<String, String> getTokenEndpoint(String _authCode, String _refreshToken) {
        try {
            //Create callback URL
            String callbackUrl = mRedirectScheme + "://" + mRedirectHost;

            //Create Map of variables to send
            HashMap<String,String> body = new HashMap<String, String>();
            // The map holds the token endpoint under "baseUrl" next to the OAuth form fields, so
            // the caller receives the address and the body together.
            body.put("baseUrl", mTokenEndpoint);
            body.put("client_id", mClientId);
            body.put("client_secret", mClientSecret);
            body.put("redirect_uri", callbackUrl);

            //If we are getting initial Access Token
            if(!TextUtils.isEmpty(_authCode)) {
                body.put("grant_type", "authorization_code");
                body.put("code", _authCode);
            }
            //Otherwise we are refreshing our tokens
            else {
                body.put("grant_type", "refresh_token");
                body.put("refresh_token", _refreshToken);
            }
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getAccessCheckEndpoint(){
        //Create Builder for the URL
        StringBuilder builder = null;
        try {
            builder = new StringBuilder();
            // The same separator rule as the code URL applies, so existing query parameters are
            // kept and rid and aid are appended.
            builder.append(mAccessCheckEndpoint);

            if(!mAccessCheckEndpoint.contains("?"))
                builder.append("?");
            else if(!mAccessCheckEndpoint.endsWith("?"))
                builder.append("&");

            //Add Additional Parameters
            builder.append("rid=");
            builder.append(mResourceId);
            builder.append("&");
            builder.append("aid=");
            // aid carries the same client id that the token request sends as client_id.
            builder.append(mClientId);

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
