// Stand-in for the Google Mobile Ads SDK (not served): a full-screen ad. There is no ad server
// here, so a load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) unless a test set
// MobileAds.setTestFill; a loaded ad, once shown, reports opened and then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = MobileAds.testFill;
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || adListener == null) return;
        loaded = false;
        adListener.onAdOpened();
        new Handler(Looper.getMainLooper()).post(adListener::onAdClosed);
    }
}
