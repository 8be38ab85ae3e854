/* Billing stand-in (see BillingClient): a purchase of one product, paid; its history record too. */
package com.android.billingclient.api;

public class Purchase extends PurchaseHistoryRecord {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    boolean consumed;

    Purchase(String sku, String purchaseToken) {
        super(sku, purchaseToken);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
