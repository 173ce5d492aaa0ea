package com.sollario.subscriptionservice.subscription.object.config;

import java.util.ArrayList;

/**
 * One login module of the config's subscriptions section. mType names the service
 * ("SollaRio", "MG2", "Oauth", "Payments"); the flags say what a login with it unlocks.
 */
public class AppConfig_SubscriptionModule {

    public String mType;
    /** The service's endpoint; empty means the URL setting of that service. */
    public String mUrl;
    public boolean mReaderRequiresLogin;
    public boolean mArticlesRequireLogin;
    public boolean mAppRequiresLogin;
    public boolean mCommentsRequireLogin;
    /** Publication GUIDs locked behind this module. */
    public ArrayList<String> mLockedPublications = new ArrayList<String>();
    /** Payments only: the store's subscription product ids. */
    public ArrayList<String> mProducts = new ArrayList<String>();
    /** Payments only: editions anyone may open. */
    public ArrayList<String> mFreeEditions = new ArrayList<String>();
    /** Payments only: single editions can be bought (product id = edition GUID in lower case). */
    public boolean mSinglePurchase;
}
