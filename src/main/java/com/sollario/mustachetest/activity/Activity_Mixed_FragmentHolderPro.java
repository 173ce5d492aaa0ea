package com.sollario.mustachetest.activity;

import android.app.Activity;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionPurchase;

/**
 * The app's screen host (see Activity_FragmentHolderPro, which builds the screen and passes
 * activity results on to it). It also ends the login flow when a login or purchase screen
 * closes: a login screen (opened by MustacheApplication.showLogin, which passes "requestCode")
 * frees mIsShowingLogin, and on RESULT_OK the stored mAfterLoginRunner resumes what asked for
 * the login. The screens set their result through setResult(Activity, int), which keeps it here.
 */
public class Activity_Mixed_FragmentHolderPro extends Activity_FragmentHolderPro {

    /**
     * The result the hosted screen set through setResult(Activity, int).
     */
    protected int mResultCode = Activity.RESULT_CANCELED;

    /**
     * Sets the screen's result. Activity keeps its result code to itself, so this host keeps a
     * copy for finish().
     */
    public static void setResult(final Activity activity, final int resultCode) {
        if (activity instanceof Activity_Mixed_FragmentHolderPro) {
            ((Activity_Mixed_FragmentHolderPro) activity).mResultCode = resultCode;
        }
        activity.setResult(resultCode);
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
            loginSucceeded = (isLoginScreen || isPurchaseScreen) && mResultCode == Activity.RESULT_OK;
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
}
