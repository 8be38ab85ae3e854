/*
 * Hosts the game activity and serves native code for in-app purchases, rewarded ads and store
 * links. onCreate wires IAPHelper to this activity as its listener, builds and connects the
 * billing client, and starts loading a rewarded ad. Once the connection succeeds, product details
 * for the 18 item ids are fetched and cached. A purchase index from IAPHelper is mapped to an item
 * id, looked up in that cache and sent to the billing flow; completed purchases are consumed and
 * their ids are mapped back to indexes for native code. Static entry points reach the instance
 * through the static field me and post work to instance handlers.
 */
package com.qualeren.spermwars2.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.qualeren.iap.IAPHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SpermWars2 extends Cocos2dxActivity implements IAPHelper.IAPHelperListener{
    static final String TAG = "SpermWars2";
    /**
     * Set in onCreate; the static methods and the billing callbacks use it, so they depend on
     * onCreate having run.
     */
    public static SpermWars2 me;
    private BillingClient mBillingClient;
    private RewardedAd rewardedAd;
    /**
     * Filled only when the details query returns exactly one entry per id in purchasableList. It
     * stays null otherwise, and itemBuyInMarket then starts no purchase.
     */
    private ArrayList<SkuDetails> skuDetails;
    private String CHARGE_KEY = "";
    private int selectedIdx = -1;


    private boolean bIsGetConsumeReserved = false;


    /**
     * Position in this array is the item index exchanged with native code: index 0 maps to the
     * first id and 17 to the last. purchaseAlwaysItem and QueryPurchaseHistoryAsync use it to turn
     * a product id back into that index.
     */
    final String[] CASH_ITEMS =
            {
                    "10689001",
                    "10689002",
                    "10689003",
                    "10689004",
                    "10689005",
                    "10689006",
                    "10689007",
                    "10689008",
                    "10689009",
                    "10689010",
                    "10689011",
                    "10689012",
                    "10689013",
                    "10689014",
                    "10689015",
                    "10689016",
                    "10689017",
                    "10689018",
            };

    /**
     * Ids sent to the details query; its size of 18 is the count the response must match before
     * the cache is filled.
     */
    private List<String> purchasableList = Arrays.asList(
            "10689001",
            "10689002",
            "10689003",
            "10689004",
            "10689005",
            "10689006",
            "10689007",
            "10689008",
            "10689009",
            "10689010",
            "10689011",
            "10689012",
            "10689013",
            "10689014",
            "10689015",
            "10689016",
            "10689017",
            "10689018");



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        me = this;
        // Registers this activity as the IAPHelper listener and creates IAPHelper's handler on
        // this thread before billing setup, so the billing callbacks can post to it.
        IAPHelper.init(this,this );

        InitBillingClient();
        // Must follow InitBillingClient, because it uses mBillingClient.
        connectToGooglePlay();
        InitRewardedAd();


    }

    void InitRewardedAd()
    {
        // Loading is asynchronous. rewardedAd stays unchanged until one of the callbacks runs, and
        // it is null after a failed load.
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, loadAdError.toString());
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d(TAG, "Ad was loaded.");




                        // Custom data for server-side reward verification is set on each newly
                        // loaded ad before it can be shown.
                        ServerSideVerificationOptions options =
                                new ServerSideVerificationOptions.Builder()
                                        .setCustomData("SAMPLE_CUSTOM_DATA_STRING")
                                        .build();
                        rewardedAd.setServerSideVerificationOptions(options);

                        Log.d(TAG, "Ad was loaded. - setServerSideVerificationOptions" );




                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed; load the next ad.
                                Log.d(TAG, "Ad dismissed fullscreen content.");

                                // Loads a fresh ad after each dismissal, because a rewarded ad
                                // object can be shown only once.
                                InitRewardedAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show; load the next ad.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                rewardedAd = null;

                                InitRewardedAd();
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad showed fullscreen content.");
                            }
                        });
                        Log.d(TAG, "Ad was loaded. - setFullScreenContentCallback");



                    }
                });


    }

    static
    {
        // Loads the native game library when the class initializes, before any native method of
        // this class can be called.
        System.loadLibrary("game");
    }

    void InitBillingClient()
    {
        // The listener receives the outcome of every purchase flow launched by itemBuyInMarket.
        mBillingClient =
                BillingClient.newBuilder(me)
                        .enablePendingPurchases()
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult,
                                                           List<Purchase> purchases)
                            {
                                Log.i(TAG,"704 InitBillingClient billingResult.getResponseCode():"+billingResult.getResponseCode());
                                // Only an OK result with a non-null list reaches the consume step.
                                // User cancel is handled separately, and every other code counts
                                // as a failure.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                        && purchases != null) {
                                    Log.i(TAG,"706 purchases:"+purchases.toString());

                                    for (Purchase purchase : purchases) {
                                        Log.i(TAG,"712 purchase:"+purchase.toString());
                                        Log.i(TAG,"713 purchase.getSkus():"+purchase.getSkus().toString());

                                        // Only the first product id of each purchase is checked
                                        // here; purchaseAlwaysItem later walks all of them.
                                        final String productId = purchase.getSkus().get(0);
                                        Log.i(TAG,"715 productId:"+productId);

                                        // Pending purchases are skipped here: they are neither
                                        // consumed nor reported as failed.
                                        if (productId != null
                                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            purchaseAlwaysItem(purchase);
                                        }

                                    }
                                }
                                //구글플레이결제->취소
                                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                                    Toast.makeText(me, "purchase canceled.", Toast.LENGTH_SHORT).show();
                                    // Posts a delayed FAIL_PURCHASE, so native code gets the index
                                    // IAPHelper stored when the request began.
                                    IAPHelper.failedItemBuy();
                                }
                                //구글플레이결제->실패
                                else {
                                    Toast.makeText(me, "purchase failed.", Toast.LENGTH_SHORT).show();
                                    IAPHelper.failedItemBuy();

                                }
                            }
                        }).build();

    }
    private void connectToGooglePlay() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are queried only after a successful setup. On disconnect the
                // listener only logs, so skuDetails keeps its last value.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //billing API 설정 성공
                    querySkuDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "Service Disconnected.");
            }
        });
    }

    private void querySkuDetails()
    {
        final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(purchasableList).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A partial response, for example 17 of 18 ids, leaves skuDetails unset, so no
                    // purchase can start.
                    if (!skuDetailsList.isEmpty() && skuDetailsList.size() == purchasableList.size()) {
                        me.skuDetails = new ArrayList<>(skuDetailsList);
                        for (SkuDetails node : me.skuDetails) {
                            Log.i(TAG, " 254 sku:" + node.getSku()+",json:"+node.getOriginalJson());
                        }

                    } else {
                        Log.d(TAG, "앗 실패했다 ;ㅁ; 아이템 아이디가 확실한가요??");
                    }
                } else {
                    Log.d(TAG, "앗 실패했다 ;ㅁ; 아이템 아이디가 확실한가요??");
                }
            }
        }) ;
    }


    private void purchaseAlwaysItem(final Purchase purchase)
    {
        Log.i(TAG,"830 purchase:"+purchase.toString());
        // Consumes the purchase so the same item can be bought again; the in-game grant happens
        // only after the consume succeeds.
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            final int responseCode = billingResult.getResponseCode();
            Log.i(TAG,"838 billingResult.getResponseCode():"+billingResult.getResponseCode());

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                //구글플레이결제->성공시 리스너콜백

                Log.i(TAG,"841 구매에 성공했습니다 purchase.getDeveloperPayload():"
                        +purchase.getDeveloperPayload()+" ,purchase.getSignature():"
                        +purchase.getSignature()+" ,purchase.getSkus().toString():"
                        +purchase.getSkus().toString());

                // Each purchased id is looked up in CASH_ITEMS. A match at position 2, for
                // example, reports index 2 to native code at once through
                // IAPHelper.CompleteItemBuy, without the delayed message path. Ids not in the
                // array are ignored.
                for(String productId: purchase.getSkus()) {

                    for (int k = 0; k < CASH_ITEMS.length; k++) {
                        if(CASH_ITEMS[k].equals(productId))
                        {
                            IAPHelper.CompleteItemBuy(k);
                            break;
                        }
                    }
                }


            }else if(responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
            {// Item not owned: no message shown.
            }
            else{
                // Other consume failures only show a toast; native code is not told.
                Toast.makeText(me, "Consume failed:"+responseCode, Toast.LENGTH_SHORT).show();
            }

        });
    }







    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Implemented in native code; called once the user has earned an ad reward.
     */
    private native void RewardAdsEnd();

    @Override
    protected
    void onUserLeaveHint()
    {

        super.onUserLeaveHint();
    }

    @Override
    public void itemBuyInMarket(int idx) {

        // This local array shadows the field of the same name and holds the same ids in the same
        // order, so indexes map identically.
        final String[] CASH_ITEMS =
                {
                        "10689001",
                        "10689002",
                        "10689003",
                        "10689004",
                        "10689005",
                        "10689006",
                        "10689007",
                        "10689008",
                        "10689009",
                        "10689010",
                        "10689011",
                        "10689012",
                        "10689013",
                        "10689014",
                        "10689015",
                        "10689016",
                        "10689017",
                        "10689018",
                };



        selectedIdx = idx;
        // idx must be 0 to 17. Outside that range this access throws
        // ArrayIndexOutOfBoundsException after selectedIdx has already been set.
        CHARGE_KEY = CASH_ITEMS[idx];

        SkuDetails sku = null;

        // SKU details are only available once the query has succeeded
        if (skuDetails != null) {
            for (SkuDetails node : skuDetails) {
                Log.i("idolGameCenter", "3017 node.getSku():" + node.getSku()+",CHARGE_KEY:"+CHARGE_KEY);
                if (node.getSku().equals(CHARGE_KEY)) {
                    sku = node;
                    break;
                }
            }
        }


        Log.i("idolGameCenter", "3023 sku:" + sku+",mBillingClient.isReady():"+mBillingClient.isReady());
        // If the details are not cached or the client is not ready, nothing happens and no failure
        // is reported to IAPHelper.
        if (sku != null && mBillingClient.isReady()) {
            BillingFlowParams tempParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(sku)
                    .build();

            int responseCode = mBillingClient.launchBillingFlow(me, tempParams).getResponseCode();
            Log.i("idolGameCenter", "3029 responseCode:"+responseCode);
            // A launch error posts a delayed failure. After an OK launch, onPurchasesUpdated
            // reports the outcome.
            if(responseCode != BillingClient.BillingResponseCode.OK)
            {//상품조회실패로 간주
                IAPHelper.failedItemBuy();
            }

        }
    }

    @Override
    public void QueryPurchaseHistoryAsync() {

        // Every history record of one-time products is consumed again. Each record that consumes
        // successfully is reported to native code by index, the same way as a new purchase.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

                // A failed query or an empty history does nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && !purchaseHistoryRecordList.isEmpty()) {
                    for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {

                        Log.d("idolGameCenter", "Previous Purchase Item : " + purchase.getOriginalJson());

                        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.consumeAsync(consumeParams, (consumeResult, s) -> {
                            Log.i("idolGameCenter", "idolGameCenter 886 consumeResult.getResponseCode():"+consumeResult.getResponseCode());
                            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.i("idolGameCenter", "888 consume success!! purchase.getDeveloperPayload():"+purchase.getDeveloperPayload()
                                        +" ,purchase.getSignature():"+purchase.getSignature()+" ,purchase.getSkus().toString():"+purchase.getSkus().toString());

                                for(String productId: purchase.getSkus()) {

                                    for (int k = 0; k < CASH_ITEMS.length; k++)
                                    {
                                        if(CASH_ITEMS[k].equals(productId))
                                        {
                                            IAPHelper.CompleteItemBuy(k);
                                            break;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                Log.i("idolGameCenter", "892 consume failed");
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Opens a fixed store page through an ACTION_VIEW intent started from the activity held in me.
     * It is static, so native code can call it without an instance.
     */
    private static void OpenUrl()
    {
        Log.i("cocos2d-x", "OpenURL https://play.google.com/store/apps/details?id=com.qualeren.spermwars2.global");
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.qualeren.spermwars2.global");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        me.startActivity(it);
    }

    private static void OpenUrl2(String url)
    {
        Log.i("cocos2d-x", "OpenURL "+url);
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        me.startActivity(it);
    }

    /**
     * A handler created in a field initializer binds to the Looper of the thread that constructs
     * the activity, so ad showing runs there even when JniShowAds is called from another thread.
     */
    Handler _RequestShowAdsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String _key = (String)msg.obj;

            // Only the key "Ads" is acted on. A null obj would throw here, but JniShowAds always
            // sets it.
            switch(_key)
            {
                case "Ads":
                {
                    // With no loaded ad, the request is dropped and a new load starts, so native
                    // code gets no reward callback for this request.
                    if (rewardedAd != null) {
                        Activity activityContext = SpermWars2.this;
                        rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                // Handle the reward.
                                Log.d(TAG, "The user earned the reward.");
                                int rewardAmount = rewardItem.getAmount();
                                String rewardType = rewardItem.getType();

                                // Notifies native code only when a reward is earned, not when the
                                // ad is merely closed.
                                RewardAdsEnd();
                            }
                        });
                    } else {
                        Log.d(TAG, "The rewarded ad wasn't ready yet.");
                        InitRewardedAd();
                    }
                }break;
            }
        }
    };

    /**
     * Posts rather than showing directly, so the show runs on the handler's thread.
     */
    private static void JniShowAds()
    {
        Log.i("Admob", "JniShowAds");
        Message msg = new Message();
        msg.obj = "Ads";

        me._RequestShowAdsHandler.sendMessage(msg);
        return;
    }




    /**
     * Uses the same pattern as the ad handler: a string key in obj selects the action, and only
     * "ShowOGR" is acted on.
     */
    Handler _OGRHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            String _key = (String) msg.obj;

            switch(_key)
            {
                case "ShowOGR":
                {
                    // Opens a fixed store listing for another app through an ACTION_VIEW intent.
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=sunbeesoft.queensidol.com");
                    it.setData(uri);
                    SpermWars2.me.startActivity(it);
                }
                break;
            }
        }
    };

    /**
     * Static entry point that hands the request to _OGRHandler through the instance in me.
     */
    private static void JniShowOGR()
    {
        Message msg = new Message();
        msg.obj = "ShowOGR";
        me._OGRHandler.sendMessage(msg);
    }
}
