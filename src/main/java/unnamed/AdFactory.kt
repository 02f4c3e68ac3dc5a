/*
 * Maps a network string to a concrete ad wrapper for banners, a primary rewarded slot and a backup
 * rewarded slot. Each function compares the string with a lowercased enum constant name, so
 * matching is case-sensitive: "admob" matches, but "AdMob" falls to the else branch. Unknown or
 * empty strings get a StartApp wrapper, which is built without the id.
 */
package unnamed

import android.content.Context
import xyz.bralenix.animetv.ads.AdNetwork
import xyz.bralenix.animetv.ads.BannerWrapper

// Picks the implementation for the configured network; StartApp is the fallback.
fun createBanner(context: Context, network: String, id: String, bannerListener: BannerWrapper.BannerListener): BannerWrapper {
    return when (network) {
        // Only the AdMob and Facebook banners receive the id; the StartApp and Unity banners get
        // just the context and listener.
        AdNetwork.ADMOB.name.toLowerCase() -> AdmobBannerWrapper(context, bannerListener, id)
        AdNetwork.STARTAPP.name.toLowerCase() -> StartAppBannerWrapper(context, bannerListener)
        AdNetwork.UNITY.name.toLowerCase() -> UnityBannerWrapper(context, bannerListener)
        AdNetwork.FACEBOOK.name.toLowerCase() -> FacebookBannerWrapper(context, bannerListener, id)
        else -> StartAppBannerWrapper(context, bannerListener)
    }
}

/**
 * InterstitialChain calls this once for each configured entry and passes itself as adListener.
 */
fun createRewarded(context: Context, network: String, id: String, adListener: AdUnit.AdListener): AdUnit {
    return when (network) {
        AdNetwork.ADMOB.name.toLowerCase() -> AdmobInterstitialWrapper(context, adListener, id)
        AdNetwork.STARTAPP.name.toLowerCase() -> StartAppInterstitialWrapper(context, adListener)
        AdNetwork.UNITY.name.toLowerCase() -> UnityRewardedAd(context, adListener, id)
        AdNetwork.FACEBOOK.name.toLowerCase() -> FacebookRewardedWrapper(context, adListener, id)
        else -> StartAppInterstitialWrapper(context, adListener)
    }
}

/**
 * Uses the same keys as createRewarded but builds a different wrapper class for each network.
 */
fun createRewardedBackup(context: Context, network: String, id: String, adListener: AdUnit.AdListener): AdUnit {
    return when (network) {
        AdNetwork.ADMOB.name.toLowerCase() -> AdmobRewardedWrapper(context, adListener, id)
        AdNetwork.STARTAPP.name.toLowerCase() -> StartAppRewardedWrapper(context, adListener)
        AdNetwork.UNITY.name.toLowerCase() -> LoggingRewardedAd(context, adListener, id)
        AdNetwork.FACEBOOK.name.toLowerCase() -> FacebookInterstitialWrapper(context, adListener, id)
        else -> StartAppRewardedWrapper(context, adListener)
    }
}
