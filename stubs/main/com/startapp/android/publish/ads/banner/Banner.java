// Stand-in for the StartApp SDK (not served): a banner view. There is no ad server here, so
// showing it reports that no ad was received.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    private BannerListener listener;

    public Banner(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public void showBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFailedToReceiveAd(this);
        });
    }
}
