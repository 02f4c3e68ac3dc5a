// Stand-in for the StartApp SDK (not served): there is no ad server here, so init and its options do nothing.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String id) {
    }

    public static void enableReturnAds(boolean enable) {
    }
}
