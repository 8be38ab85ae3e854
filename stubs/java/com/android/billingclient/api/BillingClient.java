/*
 * Stand-in for the store's billing library and its billing service, which run only on a device
 * with the store: not rebuilt here. One store account, shared by every client, holds the
 * purchases made. The billing flow answers unpaid (USER_CANCELED) unless a test's own call
 * makes the buyer pay. Every answer comes on the main thread, after the call.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store account: every purchase made, consumed or not. */
    private static final List<Purchase> account = new ArrayList<>();
    private static boolean buyerPays;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Empties the store account; a test's own call. */
    public static void clearAccount() {
        account.clear();
    }

    /** Whether the buyer pays in the billing flow; only a test's own call sets it. */
    public static void setBuyerPays(boolean pays) {
        buyerPays = pays;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku, params.type));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        mainHandler.post(() -> {
            for (Purchase owned : account) {
                if (!owned.consumed && owned.getSkus().contains(sku)) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                    return;
                }
            }
            if (!buyerPays) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
            account.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        mainHandler.post(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (Purchase purchase : account) {
                if (!purchase.consumed && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.consumed = true;
                    code = BillingResponseCode.OK;
                }
            }
            responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>(account);
        mainHandler.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), history));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
