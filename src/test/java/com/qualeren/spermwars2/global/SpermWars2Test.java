/*
 * Drives the launcher activity the way the game's native side would, calling static entry points
 * of SpermWars2 and IAPHelper through reflection. It then checks the logs, the toasts and the
 * activities started. Billing and ads come from the stub libraries, which keep the store account,
 * the buyer-pays flag and the no-fill flag in static fields. Those are reset before each test so
 * one test's purchases don't leak into the next. Every stub answer is posted to the main looper,
 * so a test must idle it, or move its clock with idleFor to reach delayed work.
 */
package com.qualeren.spermwars2.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.qualeren.iap.IAPHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The activity's jobs, driven as the game's native side drives them through JNI. */
@RunWith(RobolectricTestRunner.class)
public class SpermWars2Test {
    private SpermWars2 activity;

    @Before
    public void start() throws Exception {
        // The stub state is static, so it outlives a test: an unconsumed purchase left in the
        // account would make a later buy of that product fail as already owned.
        BillingClient.clearAccount();
        BillingClient.setBuyerPays(false);
        RewardedAd.setNoFill(false);
        // The activity is found through the manifest's launcher entry rather than named directly,
        // so the first test also proves that SpermWars2 is what launches.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.qualeren.spermwars2.global");
        // setup() runs create, start and resume and lets the main looper run, which is why billing
        // setup, the product queries and the first ad load have already answered when a test
        // begins.
        activity = (SpermWars2) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * Invokes a static method found by name and argument count. The receiver is null, so an
     * instance method would throw, and an int argument is boxed and then unboxed by invoke.
     */
    private static Object call(Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            // If two overloads share a name and an arity, whichever getDeclaredMethods lists first
            // is the one called.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static List<String> logged(String tag) {
        // Messages are trimmed so the assertions can compare whole strings.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg.trim()).collect(Collectors.toList());
    }

    /** What the game's native side was told. */
    private static List<String> gameTold() {
        return logged("game");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due, such as the
     * delayed failure report after 500 ms.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pays for a product through a client of the store account's own that never consumes it. */
    private void buyWithoutConsuming(String sku) {
        // Stays true after the call returns, so a test that goes on to buy keeps paying.
        BillingClient.setBuyerPays(true);
        // The listener does nothing, so the purchase that lands in the shared account is never
        // consumed and that product stays owned.
        BillingClient other = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        other.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.INAPP).build(),
                (result, details) -> other.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build()));
        // One idle runs the query answer and also the billing-flow task that the answer posts.
        idle();
    }

    @Test
    public void startRunsTheLauncherActivityWithBillingAndAds() throws Exception {
        assertSame(SpermWars2.class, activity.getClass());
        assertSame(activity, SpermWars2.me);
        assertEquals("com.qualeren.spermwars2.global", activity.getPackageName());
        Field listener = IAPHelper.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        assertSame(activity, listener.get(null));
        List<String> log = logged(SpermWars2.TAG);
        // Eighteen product queries must each log their SKU with its details JSON at startup.
        assertEquals(18, log.stream().filter(line -> line.startsWith("254 sku:")).count());
        assertTrue(log.contains("254 sku:10689018,json:{\"productId\":\"10689018\",\"type\":\"inapp\"}"));
        assertTrue(log.contains("Ad was loaded."));
    }

    @Test
    public void linksOpenStorePages() throws Exception {
        call(SpermWars2.class, "OpenUrl");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.qualeren.spermwars2.global",
                store.getDataString());

        call(SpermWars2.class, "OpenUrl2", "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());

        // Unlike OpenUrl, this launch appears only after an idle.
        call(SpermWars2.class, "JniShowOGR");
        idle();
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals("https://play.google.com/store/apps/details?id=sunbeesoft.queensidol.com", other.getDataString());
    }

    @Test
    public void showAdsRewardsTheGameAndLoadsTheNextAd() throws Exception {
        call(SpermWars2.class, "JniShowAds");
        idle();
        assertEquals(List.of("RewardAdsEnd()"), gameTold());
        // One load at startup and a second after the shown ad, so the second call has a fresh ad.
        assertEquals(2, Collections.frequency(logged(SpermWars2.TAG), "Ad was loaded."));

        call(SpermWars2.class, "JniShowAds");
        idle();
        assertEquals(List.of("RewardAdsEnd()", "RewardAdsEnd()"), gameTold());
    }

    @Test
    public void showAdsAskedAgainBeforeTheNextAdRewardsOnce() throws Exception {
        call(SpermWars2.class, "JniShowAds");
        // The calls come before any idle, so no reload can finish between them: exactly one reward
        // is given, and the log shows both a failed show and the not-ready path.
        call(SpermWars2.class, "JniShowAds");
        call(SpermWars2.class, "JniShowAds");
        idle();
        assertEquals(List.of("RewardAdsEnd()"), gameTold());
        List<String> log = logged(SpermWars2.TAG);
        assertTrue(log.contains("Ad failed to show fullscreen content."));
        assertTrue(log.contains("The rewarded ad wasn't ready yet."));
    }

    @Test
    public void showAdsLoadsAnotherAdAfterAFailedShowOrLoad() throws Exception {
        // The stub expires an ad more than 3600000 ms after its load, so the ad from startup fails
        // to show and gives no reward.
        idleFor(3600001);
        call(SpermWars2.class, "JniShowAds");
        idle();
        assertTrue(logged(SpermWars2.TAG).contains("Ad failed to show fullscreen content."));
        // A reload that followed the failed show was already filled, so the next call is rewarded,
        // and the load after that reward meets no fill.
        RewardedAd.setNoFill(true);
        call(SpermWars2.class, "JniShowAds");
        idle();
        assertEquals(List.of("RewardAdsEnd()"), gameTold());

        // Of the two calls that follow, exactly one gives a reward, which shows that a load
        // happened after the unfilled one.
        RewardedAd.setNoFill(false);
        call(SpermWars2.class, "JniShowAds");
        idle();
        call(SpermWars2.class, "JniShowAds");
        idle();
        assertEquals(List.of("RewardAdsEnd()", "RewardAdsEnd()"), gameTold());
    }

    @Test
    public void itemBuyPaidConsumesAndGrantsTheItem() throws Exception {
        BillingClient.setBuyerPays(true);
        // Item indexes come back unchanged in the completion reports, and a paid buy reports
        // without the 500 ms delay.
        call(IAPHelper.class, "itemBuy", 0);
        idle();
        call(IAPHelper.class, "itemBuy", 5);
        idle();
        assertEquals(List.of("nativeCompleteItemBuy(0)", "nativeCompleteItemBuy(5)"), gameTold());
    }

    @Test
    public void itemBuyCanceledTellsTheGameAfterTheDelay() throws Exception {
        // buyerPays is false after start, so the stub answers USER_CANCELED.
        call(IAPHelper.class, "itemBuy", 2);
        idle();
        assertEquals("purchase canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(gameTold().isEmpty());
        // The toast comes at once, but the game hears of the failure only once the clock moves 500
        // ms.
        idleFor(500);
        assertEquals(List.of("nativeFailedItemBuy(2)"), gameTold());
    }

    @Test
    public void itemBuyOfAProductStillOwnedFails() throws Exception {
        // buyerPays is still true afterwards, so item 3 can fail only because it sells 10689004,
        // which the account still owns.
        buyWithoutConsuming("10689004");
        call(IAPHelper.class, "itemBuy", 3);
        idle();
        assertEquals("purchase failed.", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertEquals(List.of("nativeFailedItemBuy(3)"), gameTold());
    }

    @Test
    public void gameStartedGrantsOnlyPurchasesNeverConsumed() throws Exception {
        BillingClient.setBuyerPays(true);
        call(IAPHelper.class, "itemBuy", 1);
        idle();
        // The account now holds a consumed purchase from item 1 and an unconsumed one for
        // 10689008.
        buyWithoutConsuming("10689008");
        // Clears the earlier buy's reports so only what GameStarted says is checked.
        ShadowLog.reset();

        call(IAPHelper.class, "GameStarted");
        idle();
        assertEquals(List.of("nativeCompleteItemBuy(7)"), gameTold());
        // The stub history still lists the consumed item-1 purchase, and consuming it again
        // answers ITEM_NOT_OWNED. That purchase gets logged as a failed consume, not granted.
        assertTrue(logged("idolGameCenter").contains("892 consume failed"));
    }

    @Test
    public void reportCallsTellTheGame() throws Exception {
        BillingClient.setBuyerPays(true);
        call(IAPHelper.class, "itemBuy", 4);
        idle();
        ShadowLog.reset();
        // Takes no index, yet it reports item 4, the last item bought, and only after the delay.
        IAPHelper.completeItemBuy();
        idle();
        assertTrue(gameTold().isEmpty());
        idleFor(500);
        assertEquals(List.of("nativeCompleteItemBuy(4)"), gameTold());

        // These take the index directly and tell the game at once, with no idle.
        IAPHelper.FailedItemBuy(9);
        IAPHelper.CompleteItemBuy(10);
        assertEquals(List.of("nativeCompleteItemBuy(4)", "nativeFailedItemBuy(9)", "nativeCompleteItemBuy(10)"),
                gameTold());
    }
}
