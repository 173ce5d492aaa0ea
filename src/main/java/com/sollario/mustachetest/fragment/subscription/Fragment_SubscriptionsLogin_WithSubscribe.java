/*
 * Adds a subscribe panel to the subscription login screen: a title, a description, a subscribe
 * button and a free-edition button. onCreateView finds these views only when the layout has the
 * subscribe container, and onActivityCreated then wires and styles them. The subscribe button
 * either opens the in-app purchase screen with request code 1012 or sends a browser to the
 * configured purchase URL. onActivityResult finishes the host activity with RESULT_OK once a login
 * exists or the current edition is accessible. The two style overrides show or hide the panel and
 * resize the hero image, and getLayout picks a legacy or a current layout from an application
 * flag.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.FontCache;

import java.util.ArrayList;

public class Fragment_SubscriptionsLogin_WithSubscribe extends Fragment_SubscriptionLogin {

    /**
     * When this is null the other four views are never looked up and stay null, which is why every
     * later use of them is null-checked.
     */
    protected ViewGroup mSubscribeContainer;
    protected TextView mSubscribeTitle;
    protected TextView mSubscribeDescription;
    protected Button mSubscribeButton;
    protected Button mFreeEditionButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            // Whether the inflated layout has the container decides the rest, so a layout without
            // it leaves every subscribe view null.
            mSubscribeContainer = (ViewGroup) rootView.findViewById(R.id.subscriptionsLogin_subscribeContainer);
            if (mSubscribeContainer != null) {
                mSubscribeTitle = (TextView) rootView.findViewById(R.id.subscriptionsLogin_subscribeTitle);
                mSubscribeDescription = (TextView) rootView.findViewById(R.id.subscriptionsLogin_subscribeDescription);
                mSubscribeButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_subscribeButton);
                mFreeEditionButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_freeEditionButton);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stays null when the app config or its settings are missing; title and description then
        // keep their own typeface, and null is passed on to setButtonStyle.
        Typeface customFont = null;
        try {
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null) {
                // Starts from the app-wide typeface and is replaced only when settings name an
                // mFont2 font.
                customFont = mMustacheApplication.mStyleHandler.mAppTypeface;
                if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2)) {
                    // mFont2 is a key into the fonts map, and the resolved path is then loaded
                    // through FontCache.
                    String fontPath = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
                    customFont = FontCache.get(fontPath, getActivity(),true);
                }
            }

            if (mSubscribeButton != null) {
                mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A null or empty purchase URL means purchase happens in-app, and
                            // request code 1012 is the one onActivityResult matches.
                            if(mSubscriptionsConfig.mPurchaseURL == null || mSubscriptionsConfig.mPurchaseURL.isEmpty()){
                                mMustacheApplication.showSubscriptionsPurchase(getActivity(), mEdition, getString(R.string.drawer_subscriptions), 1012);
                            }else{
                                if(mEdition != null && !TextUtils.isEmpty(mEdition.mPubGuid) && mSubscriptionsConfig.mPurchaseURL.contains("{{PBID}}")){
                                    mSubscriptionsConfig.mPurchaseURL = mSubscriptionsConfig.mPurchaseURL.replace("{{PBID}}",mEdition.mPubGuid);
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(mSubscriptionsConfig.mPurchaseURL));
                                startActivity(browserIntent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // The button is relabelled here, at setup, only when a purchase URL exists;
                // without one it keeps the layout's text.
                modifySubsButton();
                setButtonStyle(mSubscribeButton,customFont);
            }

            if (mFreeEditionButton != null) {
                if (mMustacheApplication.mPaymentsHelper != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock != null) {
                    // Declared final so the click listener below can capture it.
                    final ArrayList<String> freeEditions = mMustacheApplication.mPaymentsHelper.mProductsUnlock.mFreeEditions;
                    if (freeEditions != null && freeEditions.size() > 0) {
                        // The button is made visible only for a non-empty list; otherwise its
                        // visibility stays as the layout sets it.
                        mFreeEditionButton.setVisibility(View.VISIBLE);
                        mFreeEditionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Only the first free edition is opened, and the login
                                    // activity is finished afterwards.
                                    mMustacheApplication.loadEdition(getActivity(), ReaderManager.findEdition(freeEditions.get(0)));
                                    getActivity().finish();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }

                // Styling is applied even when the button was not made visible.
                setButtonStyle(mFreeEditionButton,customFont);
            }

            if(mSubscribeTitle != null){
                if(customFont != null) {
                    // The title gets the bold variant of the font, while the description uses the
                    // plain one.
                    mSubscribeTitle.setTypeface(customFont, Typeface.BOLD);
                }
                mSubscribeTitle.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                mSubscribeTitle.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_title));
            }

            if(mSubscribeDescription != null){
                if(customFont != null) {
                    mSubscribeDescription.setTypeface(customFont);
                }
                mSubscribeDescription.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                mSubscribeDescription.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_description));
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Called only after mSubscribeButton has been checked for null, since it dereferences the
     * button directly.
     */
    private void modifySubsButton(){
        if(!TextUtils.isEmpty(mSubscriptionsConfig.mPurchaseURL)){
            mSubscribeButton.setText(R.string.articles_noAccess_subscribe);
        }
    }

    @Override
    protected void applyLoginStyle() {
        super.applyLoginStyle();

        try {

            // Shows the panel in login style, which applyLogOutStyle hides again.
            if (mSubscribeContainer != null && mSubscribeContainer.getVisibility() != View.VISIBLE) {
                mSubscribeContainer.setVisibility(View.VISIBLE);
            }

            if (mHeroImage != null) {
                // The params object is changed in place. If the hero image's parent is not a
                // LinearLayout, the cast throws, and the exception is caught and printed below.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeroImage.getLayoutParams();
                // Lets the hero image fill its parent while the subscribe panel is shown.
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyLogOutStyle() {
        super.applyLogOutStyle();

        try {
            if (mSubscribeContainer != null && mSubscribeContainer.getVisibility() != View.GONE) {
                mSubscribeContainer.setVisibility(View.GONE);
            }

            if (mHeroImage != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeroImage.getLayoutParams();
                // Restores the fixed hero height from the dimension resource when the panel is
                // hidden.
                params.height = getResources().getDimensionPixelSize(R.dimen.login_heroImage_height);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Handle subscribe login callback
        switch (requestCode) {
            // Matches the request code passed to showSubscriptionsPurchase by the subscribe
            // button.
            case 1012: {
                try {
                    // Compares hasLogin()'s return with the "noLogin" literal by reference. If
                    // that does not finish the screen, access to the current edition's GUID is
                    // checked next, and when neither passes the screen stays open.
                    if (mMustacheApplication.mSubscriptionsHelper.hasLogin() != "noLogin") {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (mEdition != null && mMustacheApplication.mSubscriptionsHelper.canAccessEdition(mEdition.mEditionGuid)) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    protected int getLayout() {
        try{
            // If reading the flag throws, the exception is printed and the current layout below is
            // used.
            if(mMustacheApplication.mSubscriptionsUsesLegacyLayout){
                return R.layout.fragment_subscriptions_login_withsubs_legacy;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return R.layout.fragment_subscriptions_login_withsubs;
    }
}
