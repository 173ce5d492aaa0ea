/*
 * Finishes the Piano OAuth flow by watching the web view for the handler's redirect. A redirect
 * that carries a code shows the login progress, installs a listener on the handler and asks the
 * handler to exchange the code for an access token. On success, loginSuccessful marks the "Oauth"
 * subscription service as logged in, refreshes edition access, starts edition downloads and
 * records the login when tracking is on. It then closes the dialog after the delay and finishes
 * the activity with RESULT_OK.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty.oauth;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthHandler;
import com.sollario.subscriptionservice.subscription.service.thirdparty.piano.PianoOauthHandler;

public class Fragment_Oauth_Piano extends Fragment_Oauth
{
    /**
     * Any URL whose scheme matches the handler's redirect scheme, ignoring case, is consumed and
     * returns true, whether or not it has a code. Other URLs go to the base class. A URI without a
     * scheme throws inside the try and also falls through to the base class.
     */
    @Override
    protected boolean overrideUrl(WebView webView, Uri uri)
    {
        try
        {
            if(uri != null && uri.getScheme().equalsIgnoreCase(mOauthHandler.mRedirectScheme))
            {
                String code = uri.getQueryParameter("code");
                if(!TextUtils.isEmpty(code))
                {
                    // Shown only when a token request follows, since only its listener hides it.
                    showLoginProgress();

                    // The listener is set before getAccessToken is called, so it is already in
                    // place whenever the handler reports the result.
                    mOauthHandler.mExternalListener = new Listeners.Listener_SubscriptionLogin()
                    {
                        @Override
                        public void successful()
                        {
                            try{loginSuccessful();}
                            catch(Exception ex){ex.printStackTrace();}
                        }

                        @Override
                        public void failed(SubscriptionService.LOGIN_FAILURE reason, String message)
                        {
                            hideProgress(true,null);
                        }
                    };

                    mOauthHandler.getAccessToken(code);
                }
                
                return true;
            }
        }
        catch(Exception ex){ex.printStackTrace();}
		return super.overrideUrl(webView,uri);
	}

    /**
     * The service map is looked up by the literal key "Oauth". The toast, the RESULT_OK result and
     * finish() all run inside the delayed hideProgress callback, so the activity closes only after
     * the 2000 ms pause and the dialog dismissal.
     */
    protected void loginSuccessful()
    {
        try
        {
            mMustacheApplication.mSubscriptionsHelper.mServices.get("Oauth").isLoggedIn = true;

            //Update edition access
            mMustacheApplication.updateEditionsForLoginChanged();

            //Check for auto download
            ReaderManager.downloadEditions(mMustacheApplication.getDefaultInfinityPublication().mPublicationGuid);

            //Track Login
            if(mMustacheApplication.mUsesTracking)
                mMustacheApplication.mTrackingHelper.trackLogin();

            hideProgress(true, new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.translations_login_successful), Toast.LENGTH_SHORT).show();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }catch(Exception ex){ex.printStackTrace();}

                }
            });
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Returns a new handler bound to the current activity on each call. loadUrl stores the result
     * for use by overrideUrl.
     */
    @Override
    protected OauthHandler getOauthHandler()
    {
        return new PianoOauthHandler(getActivity());
    }
}
