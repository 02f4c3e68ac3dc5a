// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): there is no ad server
// here, so initialising does nothing, and every load answers "no fill" unless a test has
// called setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static boolean testFill;
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationCode) {
    }

    /** For tests only: makes every following load succeed (true) or answer "no fill" (false). */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static boolean isTestFill() {
        return testFill;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
