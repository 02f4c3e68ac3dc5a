/*
 * Wraps the AdMob rewarded video instance from MobileAds as an AdUnit that is its own
 * RewardedVideoAdListener and translates SDK events into AdUnit.AdListener calls. loadAd passes
 * the unit id with each request, and isReady reads the SDK's loaded flag.
 */
package unnamed

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class AdmobRewardedWrapper(
    context: Context,
    adListener: AdUnit.AdListener,
    adUnitId: String
) :
    AdUnit(context, adListener), RewardedVideoAdListener {

    private val rewardedVideoAd: RewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
    private val adUnitId: String

    init {
        this.adUnitId = adUnitId
        rewardedVideoAd.setRewardedVideoAdListener(this)
    }

    override fun loadAd() {
        super.loadAd()
        rewardedVideoAd.loadAd(adUnitId, AdRequest.Builder().build())
    }

    override fun show() {
        rewardedVideoAd.show()
        log("AdmobRewardedWrapper", adUnitId)
    }


    override val isReady: Boolean
        get() = rewardedVideoAd.isLoaded

    override fun onRewardedVideoAdLeftApplication() {
        listener.onAdClicked()
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        // The error code is dropped, and the listener receives a failure with no detail.
        listener.onAdFailed()
    }

    override fun onRewardedVideoAdLoaded() {
        listener.onAdLoaded()
    }

    override fun onRewardedVideoAdOpened() {
        // Opening counts as an impression, while onRewarded below reports the earned reward as
        // onAdOpened.
        listener.onAdImpression()
    }

    /**
     * Video start has no listener counterpart, so it is ignored.
     */
    override fun onRewardedVideoStarted() {}

    override fun onRewardedVideoAdClosed() {
        listener.onAdClosed()
    }

    override fun onRewarded(admobRewardItem: RewardItem) {
        listener.onAdOpened()
    }

}
