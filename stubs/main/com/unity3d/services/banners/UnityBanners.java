// Stand-in for Unity Ads 3.x (not served): there is no ad server here, so loading a banner
// reports an error to the banner listener.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityBanners {
    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onUnityBannerError("no fill");
        });
    }
}
