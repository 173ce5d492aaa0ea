/*
 * Runs the MG2 subscription login inside a web view. After the activity is created it fetches the
 * "MG2" service from the app's subscription helper, and its web settings enable JavaScript, DOM
 * storage, database and an app cache in the cache directory. Every URL the view is about to load
 * is offered to the service. One it accepts as carrying a token starts a handshake behind a
 * progress dialog. Success saves the credentials and finishes with RESULT_OK, and failure calls
 * loadUrl again. Gigya login URLs reporting a refusal or denial step the web view back through its
 * history, unless isUpdating shows that a handshake is in flight.
 */
package com.sollario.mustachetest.fragment.subscription.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.mg2.MG2_Service;

public class Fragment_WebViewLogin_MG2 extends Fragment_WebView {

    /**
     * A new dialog replaces this reference on each showProgressDialog call.
     */
    private ProgressDialog progressDialog;
    private MG2_Service mMg2Service;
    /**
     * Set true when a token URL starts a handshake and cleared in the callbacks. While true, the
     * back navigation for Gigya denials is skipped.
     */
    private boolean isUpdating = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            if(mMustacheApplication != null && mMustacheApplication.mSubscriptionsHelper != null && mMustacheApplication.mSubscriptionsHelper.mServices != null){
                // A missing entry leaves this null, and a wrong type throws and is caught. In
                // either case overrideUrl skips token handling.
                mMg2Service = (MG2_Service)mMustacheApplication.mSubscriptionsHelper.mServices.get("MG2");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupWebSettings(){
        try {
            String cacheDirPath = mMustacheApplication.getCacheDir().getAbsolutePath();

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCachePath(cacheDirPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean overrideUrl(WebView view, Uri url) {
        try {
            if (mMg2Service != null) {
                // The service decides from the full URL string whether it carries a login token.
                boolean isHandled = mMg2Service.parseToken(url.toString());
                if (isHandled) {
                    isUpdating = true;
                    showProgressDialog();
                    // The listener is assigned before doHandshake so the handshake has somewhere
                    // to report its result.
                    mMg2Service.mExternalListener = new Listeners.Listener_SubscriptionLogin() {
                        @Override
                        public void successful() {
                            try {
                                dismissProgressDialog();

                                // If the fragment has been detached, isUpdating stays true and no
                                // credentials are saved.
                                if (isAdded()) {
                                    isUpdating = false;

                                    mMg2Service.saveUserCredentials();

                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        @Override
                        public void failed(SubscriptionService.LOGIN_FAILURE code, String msg) {
                            // Unlike successful, this path runs without an isAdded check.
                            dismissProgressDialog();
                            isUpdating = false;
                            loadUrl();
                        }
                    };
                    mMg2Service.doHandshake();
                }
            }

            // This check also runs after a token was handled, but isUpdating is true then, so no
            // back navigation happens.
            if (url.toString().contains("socialize.gigya.com/GS/GSLogin.aspx")) {
                //Account denied, or addons + permissions blocked
                boolean needToGoBack = false;
                // Example: "&oauth_problem=user_refused" or "&error_reason=user_denied" steps back
                // one entry with -1, while "&denied=" steps back two with -2.
                int goback = -1;

                if (url.toString().contains("&oauth_problem=user_refused") || url.toString().contains("&error_reason=user_denied")) {
                    needToGoBack = true;
                } else if (url.toString().contains("&denied=")) {
                    needToGoBack = true;
                    goback = -2;
                }

                if (needToGoBack && !isUpdating && mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBackOrForward(goback);
                    // Returning true stops the refused page from loading.
                    return true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every other URL, including one that started a handshake, goes on to the parent's
        // handling.
        return super.overrideUrl(view, url);
    }

    protected void showProgressDialog() {
        try {
            if (isAdded()) {
                progressDialog = new ProgressDialog(getActivity());
                // The message is the translated loading text followed by the ellipsis string.
                progressDialog.setMessage(mMustacheApplication.getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        try {
            // Only the latest dialog is dismissed, and nothing happens once the fragment is
            // detached.
            if (isAdded() && progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
