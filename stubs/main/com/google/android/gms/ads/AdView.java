// Stand-in for the Google Mobile Ads SDK (not served): a banner view. There is no ad server here,
// so a load ends in onAdFailedToLoad(ERROR_CODE_NO_FILL) unless a test set MobileAds.setTestFill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String id) {
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            loaded = MobileAds.testFill;
            if (loaded) {
                requestLayout();
                adListener.onAdLoaded();
            }
            else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a loaded banner is adSize high; without an ad it takes no room
        int height = loaded && adSize != null ? (int) (adSize.height * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }

    public void destroy() {
        adListener = null;
    }
}
