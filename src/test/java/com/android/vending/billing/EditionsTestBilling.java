package com.android.vending.billing;

/** Test-only: gives the store account a product (the billing stand-in answers unpaid otherwise). */
public final class EditionsTestBilling {

    private EditionsTestBilling() {
    }

    public static synchronized void own(String productId) {
        PlayBillingService.sOwned.add(productId);
    }

    public static synchronized void clear() {
        PlayBillingService.sOwned.clear();
    }
}
