/*
 * Screen for users who already have a subscription. It shows header and hero images from the
 * subscription config, a title and description in the app font colour, and a button that opens the
 * Play Store subscriptions page. onCreateView finds the views, colours the text and wires the
 * button. onActivityCreated then reads mSubscriptions from the app config, loads the images and
 * finally styles the button. setButtonStyle reads mSubscriptionsConfig, which is only assigned
 * earlier in onActivityCreated, so the styling call has to stay after that assignment.
 */
package com.sollario.mustachetest.fragment.subscription;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

public class Fragment_SubscriptionLogin_AlreadySubscribed extends Fragment_MustacheBasic {

    /**
     * Title TextView
     */
    protected TextView mTitle;

    /**
     * Description TextView
     */
    protected TextView mDescription;

    /**
     * Header image view of this fragment
     */
    protected ImageView mHeaderImage;

    /**
     * Hero image view of this fragment
     */
    protected ImageView mHeroImage;

    /**
     * Button opening the Google Play Store subscriptions page
     */
    protected Button mOpenGoogleButton;

    /**
     * Mustache config for the subscription service
     */
    protected AppConfig_Subscriptions mSubscriptionsConfig;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try{
            this.mHeaderImage = (ImageView) rootView.findViewById(R.id.subscriptionsLogin_headerImage);
            this.mHeroImage = (ImageView) rootView.findViewById(R.id.subscriptionsLogin_heroImage);

            this.mOpenGoogleButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_button_toGoogle);
            if(this.mOpenGoogleButton != null){
                this.mOpenGoogleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            openGooglePlayStore();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }

            this.mTitle = (TextView) rootView.findViewById(R.id.subscriptionsLogin_title_alreadySubscribed);
            // instanceof is false for null, so this simply skips a missing view.
            if(this.mTitle instanceof TextView){
                this.mTitle.setTextColor(this.mMustacheApplication.mStyleHandler.getAppFontColour());
            }
            this.mDescription = (TextView) rootView.findViewById(R.id.subscriptionsLogin_description_alreadySubscribed);
            if(this.mDescription instanceof TextView){
                this.mDescription.setTextColor(this.mMustacheApplication.mStyleHandler.getAppFontColour());
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * General navigation intent opens the google play store directly to the subscription page
     */
    protected void openGooglePlayStore() {
        try{
            // The address comes from the string resource urls_playStore_subscriptions. If no app
            // handles the VIEW intent, startActivity throws, and the exception is printed and
            // ignored.
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urls_playStore_subscriptions)));
            startActivity(viewIntent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            if(this.mMustacheApplication.mAppConfigRoot != null && this.mMustacheApplication.mAppConfigRoot.mSubscriptions != null){
                this.mSubscriptionsConfig = this.mMustacheApplication.mAppConfigRoot.mSubscriptions;
                // A null or empty header value leaves the header view untouched, and its
                // visibility is never changed, unlike the hero image.
                if(!TextUtils.isEmpty(this.mSubscriptionsConfig.mHeaderImage)){
                    if(!this.mSubscriptionsConfig.mHeaderImage.startsWith("http://") && !this.mSubscriptionsConfig.mHeaderImage.startsWith("https://")) {
                        String image = this.mMustacheApplication.mCacheDir + "/config/assets/" + this.mSubscriptionsConfig.mHeaderImage;
                        this.mHeaderImage.setTag(image);
                        MustacheApplication.mImageHandler.loadBitmap(image, this.mHeaderImage);
                    }else{
                        // Any pending load on this view is cancelled before the remote image is
                        // requested. The local-file branch does not cancel first.
                        MustacheApplication.mImageHandler.cancelLoading(this.mHeaderImage);
                        this.mHeaderImage.setTag(this.mSubscriptionsConfig.mHeaderImage);
                        MustacheApplication.mImageHandler.loadImage(this.mHeaderImage, this.mSubscriptionsConfig.mHeaderImage, false, null);
                    }
                }
                if(this.mHeroImage != null) {
                    if (!TextUtils.isEmpty(this.mSubscriptionsConfig.mHeroImage)) {
                        // The hero view is shown only when an image is configured. Otherwise it is
                        // set GONE so it takes no space.
                        this.mHeroImage.setVisibility(View.VISIBLE);
                        if (!this.mSubscriptionsConfig.mHeroImage.startsWith("http://") && !this.mSubscriptionsConfig.mHeroImage.startsWith("https://")) {
                            String image = this.mMustacheApplication.mCacheDir + "/config/assets/" + this.mSubscriptionsConfig.mHeroImage;
                            this.mHeroImage.setTag(image);
                            MustacheApplication.mImageHandler.loadBitmap(image, this.mHeroImage);
                        } else {
                            MustacheApplication.mImageHandler.cancelLoading(this.mHeroImage);
                            this.mHeroImage.setTag(this.mSubscriptionsConfig.mHeroImage);
                            MustacheApplication.mImageHandler.loadImage(this.mHeroImage, this.mSubscriptionsConfig.mHeroImage, false, null);
                        }
                    } else {
                        this.mHeroImage.setVisibility(View.GONE);
                    }
                }
            }

            // This runs even without a subscription config. In that case, and with a null
            // typeface, setButtonStyle changes nothing.
            this.setButtonStyle(this.mOpenGoogleButton, null);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tints the given button with the subscription config's button tint, if set, and applies the
     * given typeface.
     * @param button The button to style
     * @param typeface The typeface to be set onto the button, can be null
     */
    protected void setButtonStyle(Button button, Typeface typeface){
        if(button != null) {
            try{
                // A tint of 0 is treated as unset, so the button keeps its existing style.
                if(this.mSubscriptionsConfig != null && this.mSubscriptionsConfig.mButtonTint != 0){
                    this.mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(button,
                            this.mSubscriptionsConfig.mButtonTint, -1);
                }
                if(typeface != null){
                    // The typeface is applied even when no tint is configured.
                    button.setTypeface(typeface);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }


    @Override
    protected int getLayout() {
        // This layout must contain the subscriptionsLogin ids used above. Missing views are
        // returned as null and skipped, except the header image, which is used without a null
        // check.
        return R.layout.fragment_subscription_alreadysubbed;
    }
}
