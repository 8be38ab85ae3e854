/*
 * Stand-in for the ads SDK's rewarded ad and its ad service, which are not rebuilt here:
 * load answers on the main thread with an ad for that ad unit, with no network, or with no fill
 * while a test has called setNoFill(true); show plays the ad out at once (shown, impression,
 * reward, dismissed); an ad shows once, within an hour of its load, and showing it again or
 * later fails with no reward.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static boolean noFill;
    private final long loadedAt = SystemClock.uptimeMillis();
    private final String adUnitId;
    private ServerSideVerificationOptions options;
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        boolean filled = !noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError("No fill for the ad unit " + adUnitId + "."));
            }
        });
    }

    public static void setNoFill(boolean noFill) {
        RewardedAd.noFill = noFill;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError("The ad unit " + adUnitId + "'s ad was already shown."));
            return;
        }
        if (SystemClock.uptimeMillis() - loadedAt > 3600000) {
            callback.onAdFailedToShowFullScreenContent(new AdError("The ad unit " + adUnitId + "'s ad expired."));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        callback.onAdImpression();
        listener.onUserEarnedReward(new RewardItem(1, "reward"));
        callback.onAdDismissedFullScreenContent();
    }
}
