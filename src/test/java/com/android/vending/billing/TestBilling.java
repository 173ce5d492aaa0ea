package com.android.vending.billing;

/** Test code only: gives the store account a product, or takes every product away again. */
public final class TestBilling {

    private TestBilling() {
    }

    public static synchronized void own(String productId) {
        PlayBillingService.sOwned.add(productId);
    }

    public static synchronized void clear() {
        PlayBillingService.sOwned.clear();
    }
}
