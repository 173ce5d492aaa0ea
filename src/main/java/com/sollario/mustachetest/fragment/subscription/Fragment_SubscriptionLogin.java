/*
 * Shows a user name and password login screen whose views are all optional: each lookup may give
 * null and each use is null-checked. onCreateView binds the views and wires the two buttons.
 * onActivityCreated then reads the arguments and subscription config, loads images, styles the
 * buttons, and calls applyLoginState, which shows the form or the logout panel from
 * getLoginService().isLoggedIn. login checks the fields and shows a progress dialog before calling
 * the service; both callbacks dismiss it before handing over to loginSuccessful or loginFailed.
 * Subclasses change getLoginService, getLayout and the two style methods.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

/**
 * User name and password login. Logged out it shows the form (applyLoginStyle); logged in it shows
 * the logout button (applyLogOutStyle). A granted login closes the screen with RESULT_OK; a refused
 * one shows why.
 */
public class Fragment_SubscriptionLogin extends Fragment_MustacheBasic {

    /**
     * After onActivityCreated this holds either the app's config or a default instance.
     * setButtonStyle still checks it for null.
     */
    protected AppConfig_Subscriptions mSubscriptionsConfig;
    /**
     * The edition passed as "singleedition", if any.
     */
    protected EditionStub mEdition;

    protected ImageView mHeaderImage;
    protected ImageView mHeroImage;
    protected View mLoginContainer;
    protected View mLogoutContainer;
    protected EditText mUsername;
    protected EditText mPassword;
    protected Button mLoginButton;
    protected Button mLogoutButton;
    protected TextView mMessage;
    protected TextView mStatus;
    /**
     * Set by showProgress and cleared by hideProgress, so at most one dialog is tracked at a time.
     */
    protected ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The layout comes from getLayout, which subclasses override, so any of these views may be
        // missing. The catch also covers a view of an unexpected type failing its cast.
        try {
            mHeaderImage = (ImageView) rootView.findViewById(R.id.subscriptionsLogin_headerImage);
            mHeroImage = (ImageView) rootView.findViewById(R.id.subscriptionsLogin_heroImage);
            mLoginContainer = rootView.findViewById(R.id.subscriptionsLogin_loginContainer);
            mLogoutContainer = rootView.findViewById(R.id.subscriptionsLogin_logoutContainer);
            mUsername = (EditText) rootView.findViewById(R.id.subscriptionsLogin_username);
            mPassword = (EditText) rootView.findViewById(R.id.subscriptionsLogin_password);
            mLoginButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_loginButton);
            mLogoutButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_logoutButton);
            mMessage = (TextView) rootView.findViewById(R.id.subscriptionsLogin_message);
            mStatus = (TextView) rootView.findViewById(R.id.subscriptionsLogin_status);

            if (mLoginButton != null) {
                mLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        login();
                    }
                });
            }
            if (mLogoutButton != null) {
                mLogoutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logout();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (getArguments() != null) {
                mEdition = getArguments().getParcelable("singleedition");
            }
            // Without subscription config a default object is used, and neither image is loaded.
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSubscriptions != null) {
                mSubscriptionsConfig = mMustacheApplication.mAppConfigRoot.mSubscriptions;
                loadImage(mHeaderImage, mSubscriptionsConfig.mHeaderImage);
                if (mHeroImage != null) {
                    // The hero image is hidden when the config names none. Otherwise it is shown
                    // and loaded.
                    if (TextUtils.isEmpty(mSubscriptionsConfig.mHeroImage)) {
                        mHeroImage.setVisibility(View.GONE);
                    } else {
                        mHeroImage.setVisibility(View.VISIBLE);
                        loadImage(mHeroImage, mSubscriptionsConfig.mHeroImage);
                    }
                }
            } else {
                mSubscriptionsConfig = new AppConfig_Subscriptions();
            }
            // When there is no style handler the typeface is null, and setButtonStyle then leaves
            // the font alone.
            final Typeface typeface = mMustacheApplication.mStyleHandler != null ? mMustacheApplication.mStyleHandler.mAppTypeface : null;
            setButtonStyle(mLoginButton, typeface);
            setButtonStyle(mLogoutButton, typeface);
            // This runs after the config and button styling, so the chosen panel is the one left
            // visible.
            applyLoginState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Config images: a name is a file of the config bundle, a http(s) address loads remotely. */
    protected void loadImage(ImageView view, String image) {
        // Does nothing for a missing view or an empty name.
        if (view == null || TextUtils.isEmpty(image)) {
            return;
        }
        if (!image.startsWith("http://") && !image.startsWith("https://")) {
            final String path = mMustacheApplication.mCacheDir + "/config/assets/" + image;
            view.setTag(path);
            MustacheApplication.mImageHandler.loadBitmap(path, view);
        } else {
            MustacheApplication.mImageHandler.cancelLoading(view);
            view.setTag(image);
            MustacheApplication.mImageHandler.loadImage(view, image, false, null);
        }
    }

    protected void applyLoginState() {
        if (isLoggedIn()) {
            applyLogOutStyle();
        } else {
            applyLoginStyle();
        }
    }

    /**
     * A missing service counts as logged out.
     */
    protected boolean isLoggedIn() {
        final SubscriptionService service = getLoginService();
        return service != null && service.isLoggedIn;
    }

    /** The service this form logs into. */
    protected SubscriptionService getLoginService() {
        // Without a subscriptions helper there is no service. login then shows the generic failure
        // text.
        if (mMustacheApplication.mSubscriptionsHelper == null) {
            return null;
        }
        return mMustacheApplication.mSubscriptionsHelper.getUserPasswordService();
    }

    /** Logged out: the form is shown. */
    protected void applyLoginStyle() {
        if (mLoginContainer != null) {
            mLoginContainer.setVisibility(View.VISIBLE);
        }
        if (mLogoutContainer != null) {
            mLogoutContainer.setVisibility(View.GONE);
        }
    }

    /** Logged in: the logout button is shown. */
    protected void applyLogOutStyle() {
        if (mLoginContainer != null) {
            mLoginContainer.setVisibility(View.GONE);
        }
        if (mLogoutContainer != null) {
            mLogoutContainer.setVisibility(View.VISIBLE);
        }
        if (mStatus != null) {
            // The status text is replaced here. Subclasses that call super first can change it
            // afterwards.
            mStatus.setText(mMustacheApplication.getTranslatedString(R.string.subs_login_loggedIn));
        }
    }

    /**
     * Tints the button with the config's button tint, if set, and applies the typeface (may be
     * null).
     */
    protected void setButtonStyle(Button button, Typeface typeface) {
        if (button != null) {
            try {
                // A tint of 0 counts as unset and leaves the button's look unchanged.
                if (mSubscriptionsConfig != null && mSubscriptionsConfig.mButtonTint != 0) {
                    mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(button, mSubscriptionsConfig.mButtonTint, -1);
                }
                if (typeface != null) {
                    button.setTypeface(typeface);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void showMessage(String message) {
        if (mMessage != null) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    protected void login() {
        try {
            // The user name is trimmed but the password is not. A missing field view counts as
            // empty.
            final String username = mUsername == null ? "" : mUsername.getText().toString().trim();
            final String password = mPassword == null ? "" : mPassword.getText().toString();
            // A user name of "  " trims to empty, so the missing-fields text is shown and nothing
            // is sent.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showMessage(mMustacheApplication.getTranslatedString(R.string.subs_login_missingFields));
                return;
            }
            final SubscriptionService service = getLoginService();
            if (service == null) {
                showMessage(mMustacheApplication.getTranslatedString(R.string.login_failed));
                return;
            }
            // Hides the previous attempt's message before the new request.
            if (mMessage != null) {
                mMessage.setVisibility(View.GONE);
            }
            showProgress();
            // Each callback dismisses the dialog first, so the dialog does not stay open on either
            // outcome.
            service.login(username, password, new Listeners.Listener_SubscriptionLogin() {
                @Override
                public void successful() {
                    hideProgress();
                    loginSuccessful();
                }

                @Override
                public void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage) {
                    hideProgress();
                    loginFailed(failureType, errorMessage);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loginSuccessful() {
        try {
            // Editions, tracking and the drawer checker are updated even when the fragment is
            // detached. Only closing the screen needs it attached.
            mMustacheApplication.updateEditionsForLoginChanged();
            if (mMustacheApplication.mUsesTracking && mMustacheApplication.mTrackingHelper != null) {
                mMustacheApplication.mTrackingHelper.trackLogin();
            }
            if (mMustacheApplication.mDrawerLayoutSubscriptionChecker != null) {
                mMustacheApplication.mDrawerLayoutSubscriptionChecker.alarmTriggered();
            }
            if (isAdded()) {
                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.translations_login_successful), Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the calling activity that the login was granted.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The server's reason when it gave one, else the translated failure for the kind. */
    protected void loginFailed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage) {
        // A detached fragment shows nothing.
        if (!isAdded()) {
            return;
        }
        // Text from the server wins over the failure kind. For example, FAILED_CONNECTION with a
        // message shows the message, not the offline text.
        if (!TextUtils.isEmpty(errorMessage)) {
            showMessage(errorMessage);
        } else if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_CONNECTION) {
            showMessage(mMustacheApplication.getTranslatedString(R.string.error_offline));
        } else if (failureType == SubscriptionService.LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION) {
            showMessage(mMustacheApplication.getTranslatedString(R.string.subs_login_noSubscription));
        } else {
            showMessage(mMustacheApplication.getTranslatedString(R.string.login_failed));
        }
    }

    protected void logout() {
        try {
            // Steps in order: cookies are cleared, the helper logs out, editions and the drawer
            // are refreshed, and then the view switches back to the form.
            MustacheApplication.clearCookies(mMustacheApplication);
            mMustacheApplication.mSubscriptionsHelper.logout();
            mMustacheApplication.updateEditionsForLoginChanged();
            if (mMustacheApplication.mDrawerLayoutSubscriptionChecker != null) {
                mMustacheApplication.mDrawerLayoutSubscriptionChecker.alarmTriggered();
            }
            applyLoginState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showProgress() {
        try {
            // The dialog is created only while attached and replaces whatever the field held.
            if (isAdded()) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(mMustacheApplication.getTranslatedString(R.string.subscriptions_loggingIn) + getString(R.string.ellipsis));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideProgress() {
        try {
            // Can be called with no dialog open. The field is cleared in both cases.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.subs_login;
    }
}
