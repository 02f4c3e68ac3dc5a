// Stand-in for the Google Mobile Ads SDK (not served): the rewarded video of an app. There is no
// ad server here, so a load ends in onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) unless a test
// set MobileAds.setTestFill; a loaded video, once shown, reports opened, rewarded and closed.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
        listener = l;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = MobileAds.isTestFill();
            if (listener == null) return;
            if (loaded) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || listener == null) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(new RewardItem() {
        });
        new Handler(Looper.getMainLooper()).post(listener::onRewardedVideoAdClosed);
    }
}
