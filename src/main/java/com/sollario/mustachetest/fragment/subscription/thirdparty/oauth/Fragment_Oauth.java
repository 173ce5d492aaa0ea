/*
 * Drives an OAuth sign-in shown in the inherited web view and manages the progress dialog around
 * it. loadUrl asks the subclass for a handler through getOauthHandler, keeps it in mOauthHandler
 * and opens the handler's code endpoint. Subclasses read that stored handler when a redirect
 * arrives, so loadUrl has to run before any redirect is handled. showLoginProgress and
 * hideProgress share mProgressDialog: the first creates and shows it, the second closes it and
 * then runs an optional follow-up action.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty.oauth;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.subscriptionservice.subscription.service.thirdparty.oauth.OauthHandler;

public abstract class Fragment_Oauth extends Fragment_WebView
{
    protected OauthHandler      mOauthHandler;
    protected ProgressDialog    mProgressDialog;
	
	/**
	 * Each call builds a new handler through getOauthHandler and replaces the stored one. Nothing
	 * happens when mWebView is null, and a null or empty endpoint URL leaves the page as it is.
	 */
	@Override
	protected void loadUrl()
	{
        try
        {
            if(mWebView != null)
            {
                //Grab the correct url for the given id provider
                mOauthHandler = getOauthHandler();
                String url = mOauthHandler.getCodeEndpointUrl();

                if (!TextUtils.isEmpty(url))
                {
                    mWebView.loadUrl(url);
                }
            }
        }
        catch(Exception ex){ex.printStackTrace();}
	}

    /**
     * Creates a new dialog on every call and keeps only the latest one in mProgressDialog. Its
     * message is the translated logging-in text followed by the ellipsis string.
     */
    protected void showLoginProgress()
    {
        try
        {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(mMustacheApplication.getTranslatedString(R.string.subscriptions_loggingIn)+getString(R.string.ellipsis));
            mProgressDialog.show();
        }
        catch(Exception ex){ex.printStackTrace();}
    }
    /**
     * Takes one of three paths. With no dialog, run starts at once. With showSuccess true, the
     * dismissal and run wait 2000 ms, posted on the web view. Otherwise the dialog is dismissed
     * and run starts at once. run always follows the dismissal, so a caller that finishes the
     * activity does so after the dialog has closed.
     */
    protected void hideProgress(boolean showSuccess, final Runnable run)
    {
        try
        {
            if(mProgressDialog != null)
            {
                if(showSuccess)
                {
                    mWebView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The dialog is checked again here because mProgressDialog can be
                                // replaced or cleared during the 2000 ms wait.
                                if(mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                
                                if(run != null)
                                    run.run();
                            }
                            catch(Exception ex){ex.printStackTrace();}

                        }
                    },2000);
                }
                else
                {
                    mProgressDialog.dismiss();

                    if(run != null)
                        run.run();
                }
            }
            else
            {
                if(run != null)
                    run.run();
            }
        }
        catch(Exception ex){ex.getMessage();}
    }

    protected abstract OauthHandler getOauthHandler();
}
