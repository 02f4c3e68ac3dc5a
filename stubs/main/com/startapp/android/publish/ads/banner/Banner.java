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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // no ad is ever received, so the banner takes no room
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void showBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onFailedToReceiveAd(this);
        });
    }
}
