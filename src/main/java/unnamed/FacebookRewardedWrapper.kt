/*
 * Wraps an Audience Network rewarded video as an AdUnit that listens to its own ad and forwards
 * SDK events to the AdUnit.AdListener. show acts only after the SDK reports the ad loaded.
 */
package unnamed

import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError

class FacebookRewardedWrapper(
    context: Context,
    adListener: AdUnit.AdListener,
    adUnitId: String
) :
    AdUnit(context, adListener), com.facebook.ads.RewardedVideoAdListener {

    private val adUnitId: String = adUnitId
    private val rewardedVideoAd =
        com.facebook.ads.RewardedVideoAd(context, this.adUnitId)

    init {
        rewardedVideoAd.setAdListener(this)
    }

    override fun show() {
        if (isReady) rewardedVideoAd.show()
    }

    override fun loadAd() {
        super.loadAd()
        rewardedVideoAd.loadAd()
    }

    override val isReady: Boolean
        get() = rewardedVideoAd.isAdLoaded()

    override fun onRewardedVideoCompleted() {
        // Finishing the video is reported as onAdOpened, the same call the AdMob and StartApp
        // rewarded wrappers use for a rewarded or completed view.
        listener.onAdOpened()
    }

    override fun onAdClicked(ad: Ad) {
        listener.onAdClicked()
    }

    override fun onRewardedVideoClosed() {
        listener.onAdClosed()
    }

    override fun onLoggingImpression(ad: Ad) {
        listener.onAdImpression()
    }

    override fun onError(ad: Ad, error: AdError) {
        listener.onAdFailed()
    }

    override fun onAdLoaded(ad: Ad) {
        listener.onAdLoaded()
    }
}
