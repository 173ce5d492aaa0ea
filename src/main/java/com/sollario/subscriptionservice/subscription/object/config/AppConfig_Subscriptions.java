/*
 * Plain holder for subscription settings: image and purchase-link strings, policy text, a list of
 * modules, and three colour ints whose defaults are set when the object is constructed.
 */
package com.sollario.subscriptionservice.subscription.object.config;

import android.graphics.Color;

import java.util.ArrayList;

public class AppConfig_Subscriptions {

    public String mHeaderImage;
    public String mHeroImage;
    public String mPurchaseURL;
    public String mPolicyCopy;
    public ArrayList<AppConfig_SubscriptionModule> mModules;
    public int mButtonTint = 0;
    public int mButtonTextColor = Color.parseColor("#FFFFFFFF");
    public int mLoginButtonTint = Color.parseColor("#FFFFFFFF");

}
