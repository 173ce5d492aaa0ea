/*
 * Stand-in for Google Play in-app billing (the store app's billing service on a device).
 * It answers "unpaid": the account owns no products and every purchase ends without payment.
 * Only test code in this package can give the account a product (sOwned is package-private).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public final class PlayBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Product ids the account owns. */
    static final ArrayList<String> sOwned = new ArrayList<String>();

    private PlayBillingService() {
    }

    public static boolean isBillingSupported(Context context, String itemType) {
        return true;
    }

    public static synchronized ArrayList<String> getPurchases(Context context, String itemType) {
        return new ArrayList<String>(sOwned);
    }

    /** No payment is taken here, so nothing is bought. */
    public static int purchase(Activity activity, String productId, String itemType) {
        return BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
    }
}
