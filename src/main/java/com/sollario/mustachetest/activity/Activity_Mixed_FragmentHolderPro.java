package com.sollario.mustachetest.activity;

import android.os.Bundle;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionPurchase;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;

/**
 * The app's screen host (see Activity_FragmentHolderPro, which builds the screen and passes
 * activity results on to it). It also ends the login flow when a login or purchase screen
 * closes: a login screen (opened by MustacheApplication.showLogin, which passes "requestCode")
 * frees mIsShowingLogin, and on success the stored mAfterLoginRunner resumes what asked for the
 * login.
 */
public class Activity_Mixed_FragmentHolderPro extends Activity_FragmentHolderPro {

    /** The login when the screen opened ("noLogin" when none). */
    protected String mLoginAtStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            mLoginAtStart = MustacheApplication.getInstance().mSubscriptionsHelper.hasLogin();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        boolean loginSucceeded = false;
        try {
            final MustacheApplication application = MustacheApplication.getInstance();
            final boolean isLoginScreen = getIntent().hasExtra("requestCode");
            final boolean isPurchaseScreen = Fragment_SubscriptionPurchase.class.getName().equals(getIntent().getStringExtra("loadThisFragment"));
            if (isLoginScreen) {
                application.mIsShowingLogin = false;
            }
            loginSucceeded = (isLoginScreen || isPurchaseScreen) && gainedAccess(application);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.finish();
        try {
            final Runnable afterLogin = MustacheApplication.getInstance().mAfterLoginRunner;
            if (loginSucceeded && afterLogin != null) {
                afterLogin.run();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A screen closes with RESULT_OK once it logged in or bought access; Activity keeps the result
     * code to itself (setResult is final), so success is told from what the screen changed: a login
     * made while it was open, or access to the edition it was opened for.
     */
    protected boolean gainedAccess(MustacheApplication application) {
        final String login = application.mSubscriptionsHelper.hasLogin();
        final EditionStub edition = getIntent().getParcelableExtra("singleedition");
        return (login != SubscriptionsHelper.NO_LOGIN && !login.equals(mLoginAtStart))
                || (edition != null && application.requiresPurchase(edition) == SubscriptionsHelper.LOGIN_STATUS.VERIFIED);
    }
}
