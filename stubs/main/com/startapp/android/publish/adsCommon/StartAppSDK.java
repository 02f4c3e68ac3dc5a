// Stand-in for the StartApp SDK (not served): there is no ad server here; init records the app id.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
    static String appId;
    static boolean returnAds = true;

    public static void init(Activity activity, String id) {
        appId = id;
    }

    public static void enableReturnAds(boolean enable) {
        returnAds = enable;
    }
}
