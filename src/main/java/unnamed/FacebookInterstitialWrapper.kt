package unnamed

import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialWrapper(
    context: Context,
    xyzRewardedListener: AdUnit.AdListener,
    adUnitId: String
) :
    AdUnit(context, xyzRewardedListener), InterstitialAdListener {

    /**
     * Must stay above interstitialAd. Initializers run in declaration order, and that one reads
     * this id.
     */
    private val adUnitId: String = adUnitId
    private val interstitialAd: InterstitialAd = InterstitialAd(context, this.adUnitId)

    init {
        interstitialAd.setAdListener(this)
    }


    override fun show() {
        // Does nothing when no ad is ready.
        if (isReady) interstitialAd.c()
    }

    override fun loadAd() {
        super.loadAd()
        interstitialAd.a()
    }

    override val isReady: Boolean
        get() = interstitialAd.b()

    override fun e(ad: Ad) {
        listener.onAdClosed()
    }

    override fun b(ad: Ad) {
        listener.onAdImpression()
    }

    override fun d(ad: Ad) {
        listener.onAdClicked()
    }

    /**
     * Any error becomes onAdFailed, so a chaining listener falls through to its next unit.
     */
    override fun onError(ad: Ad, error: AdError) {
        listener.onAdFailed()
    }

    override fun a(ad: Ad) {
        listener.onAdLoaded()
    }

    override fun c(ad: Ad) {
        listener.onAdClicked()
    }
}
