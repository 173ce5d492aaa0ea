/*
 * Decides edition and publication access from Play store answers and from the payments module's
 * product lists. setProducts copies a module's products, free editions and single-purchase flag
 * into a new ProductsUnlock; until it is called, every access check returns false.
 * getOwnedProducts asks PlayBillingService for the account's subscription and in-app purchases on
 * each call, so every check reflects the store at that moment and costs a store query. purchase
 * starts a purchase and confirms it by looking the product up among the owned purchases
 * afterwards.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.vending.billing.PlayBillingService;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;

import java.util.ArrayList;

/**
 * Google Play billing: which products the configured payments module sells and which of them the
 * account owns (asked from the store each time).
 */
public class PaymentsHelper {

    /**
     * setProducts fills a new instance before assigning it, so mProductsUnlock only ever points at
     * a completely filled set.
     */
    public static class ProductsUnlock {
        public ArrayList<String> mProducts = new ArrayList<String>();
        public ArrayList<String> mFreeEditions = new ArrayList<String>();
        public boolean mSinglePurchase;
    }

    public interface Listener_Purchase {
        void purchased(String productId);
        void failed(String message);
    }

    /** Null until a payments module is configured. */
    public ProductsUnlock mProductsUnlock;
    /**
     * These are the messages passed to Listener_Purchase.failed; they are public and not final, so
     * other text can be set before a purchase.
     */
    public String mBillingNotSupported = "Billing could not be initialised";
    public String mBillingNotSupportedForGoogle = "Google Play billing is not available";
    public String mSelectPrimaryGoogleAccount = "Please select your primary Google account";

    protected Context mContext;

    public PaymentsHelper(Context context) {
        mContext = context;
    }

    public void setProducts(AppConfig_SubscriptionModule module) {
        final ProductsUnlock unlock = new ProductsUnlock();
        if (module.mProducts != null) {
            unlock.mProducts.addAll(module.mProducts);
        }
        if (module.mFreeEditions != null) {
            unlock.mFreeEditions.addAll(module.mFreeEditions);
        }
        unlock.mSinglePurchase = module.mSinglePurchase;
        mProductsUnlock = unlock;
    }

    public ArrayList<String> getOwnedProducts() {
        final ArrayList<String> owned = new ArrayList<String>();
        try {
            // Both item types are read only when subscription billing is supported; otherwise, or
            // on any error, the list is empty and product ownership checks find nothing.
            if (PlayBillingService.isBillingSupported(mContext, PlayBillingService.ITEM_TYPE_SUBS)) {
                owned.addAll(PlayBillingService.getPurchases(mContext, PlayBillingService.ITEM_TYPE_SUBS));
                owned.addAll(PlayBillingService.getPurchases(mContext, PlayBillingService.ITEM_TYPE_INAPP));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return owned;
    }

    /** True when the account owns one of the subscription products. */
    public boolean hasSubscription() {
        if (mProductsUnlock == null) {
            return false;
        }
        final ArrayList<String> owned = getOwnedProducts();
        for (final String product : mProductsUnlock.mProducts) {
            if (owned.contains(product)) {
                return true;
            }
        }
        return false;
    }

    /** A free edition, or one bought singly. */
    public boolean isAccessAllowed(String editionGuid) {
        if (mProductsUnlock == null || TextUtils.isEmpty(editionGuid)) {
            return false;
        }
        if (mProductsUnlock.mFreeEditions.contains(editionGuid)) {
            return true;
        }
        // Single editions are bought under the edition GUID in lower case, so "AB12" matches an
        // owned product "ab12", and only when mSinglePurchase is on.
        return mProductsUnlock.mSinglePurchase && getOwnedProducts().contains(editionGuid.toLowerCase());
    }

    /** A subscription, a bought publication, or the edition itself. */
    public boolean isAccessAllowed(String pubGuid, String editionGuid) {
        if (mProductsUnlock == null) {
            return false;
        }
        // The checks run in order: subscription, then owned publication product, then the edition
        // rules; each step may query the store again.
        if (hasSubscription()) {
            return true;
        }
        if (!TextUtils.isEmpty(pubGuid) && getOwnedProducts().contains(pubGuid.toLowerCase())) {
            return true;
        }
        // canAccessPublication passes a null editionGuid, so for it this step is false and only a
        // subscription or an owned publication product opens access.
        return isAccessAllowed(editionGuid);
    }

    /** Buys productId through the store; the answer goes to listener. */
    public void purchase(Activity activity, String productId, boolean isSubscription, Listener_Purchase listener) {
        try {
            if (!PlayBillingService.isBillingSupported(mContext, PlayBillingService.ITEM_TYPE_SUBS)) {
                listener.failed(mBillingNotSupportedForGoogle);
                return;
            }
            final int response = PlayBillingService.purchase(activity, productId,
                    isSubscription ? PlayBillingService.ITEM_TYPE_SUBS : PlayBillingService.ITEM_TYPE_INAPP);
            // An OK response alone is not taken as bought; the product must also appear among the
            // purchases asked for afterwards.
            if (response == PlayBillingService.BILLING_RESPONSE_RESULT_OK && getOwnedProducts().contains(productId)) {
                listener.purchased(productId);
            } else {
                // Not bought: the store took no payment.
                listener.failed(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception during the support check, the purchase or the confirmation reports the
            // generic billing message.
            listener.failed(mBillingNotSupported);
        }
    }
}
