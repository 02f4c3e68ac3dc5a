/*
 * Starts the AdMob, StartApp and Unity ad SDKs once per process through one guarded call. The
 * context must be an Activity, because StartApp and Unity receive it cast to Activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.MobileAds

import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.unity3d.services.monetization.UnityMonetization

object AdSdkInitializer {
    private var initialized = false

    fun initialize(context: Context) {
        if (initialized) return
        MobileAds.initialize(
            context,
            AppConfig.getAdmobAppId()
        )
        StartAppSDK.init(
            context as Activity,
            AppConfig.getStartAppAppId()
        )
        StartAppSDK.enableReturnAds(false)
        StartAppAd.disableSplash()

        UnityMonetization.initialize(
            context as Activity,
            AppConfig.getUnityAppId(),
            AdListenerRegistry.getInstance(),
            false
        )
        // The flag is set only after all three SDK calls return, so if one throws, a later call
        // runs every step again.
        initialized = true
    }
}
