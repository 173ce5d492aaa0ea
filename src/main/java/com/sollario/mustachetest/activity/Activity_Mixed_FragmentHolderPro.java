package com.sollario.mustachetest.activity;

import android.app.Activity;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionPurchase;

import java.lang.reflect.Field;

/**
 * The app's screen host (see Activity_FragmentHolderPro, which builds the screen and passes
 * activity results on to it). It also ends the login flow when a login or purchase screen
 * closes: a login screen (opened by MustacheApplication.showLogin, which passes "requestCode")
 * frees mIsShowingLogin, and on RESULT_OK the stored mAfterLoginRunner resumes what asked for
 * the login.
 */
public class Activity_Mixed_FragmentHolderPro extends Activity_FragmentHolderPro {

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
            loginSucceeded = (isLoginScreen || isPurchaseScreen) && getResultCode() == Activity.RESULT_OK;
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
     * The result code set through setResult. Activity keeps it to itself (setResult is final), so
     * it is read from Activity's field.
     */
    protected int getResultCode() {
        try {
            final Field resultCode = Activity.class.getDeclaredField("mResultCode");
            resultCode.setAccessible(true);
            return resultCode.getInt(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Activity.RESULT_CANCELED;
    }
}
