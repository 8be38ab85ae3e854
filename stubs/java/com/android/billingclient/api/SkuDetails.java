/* Billing stand-in (see BillingClient): a product's details, as the store gives them. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }
}
