/* Billing stand-in (see BillingClient): a purchase as the account's history records it. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class PurchaseHistoryRecord {
    private final String sku;
    private final String purchaseToken;

    PurchaseHistoryRecord(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The stand-in's store takes no developer payload. */
    public String getDeveloperPayload() {
        return "";
    }

    /** The stand-in's store signs nothing. */
    public String getSignature() {
        return "";
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }
}
