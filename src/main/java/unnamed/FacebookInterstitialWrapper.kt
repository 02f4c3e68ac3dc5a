/*
 * Wraps an Audience Network interstitial as an AdUnit that is its own InterstitialAdListener and
 * maps each SDK event to the matching AdUnit.AdListener call. show does nothing until isAdLoaded
 * is true.
 */
package unnamed

import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialWrapper(
    context: Context,
    adListener: AdUnit.AdListener,
    adUnitId: String
) :
    AdUnit(context, adListener), InterstitialAdListener {

    private val adUnitId: String = adUnitId
    /**
     * Initialised after adUnitId, because property initialisers run in declaration order and this
     * one reads it.
     */
    private val interstitialAd: InterstitialAd = InterstitialAd(context, this.adUnitId)

    init {
        interstitialAd.setAdListener(this)
    }


    override fun show() {
        if (isReady) interstitialAd.show()
    }

    override fun loadAd() {
        // The base AdUnit.loadAd runs before the SDK request.
        super.loadAd()
        interstitialAd.loadAd()
    }

    override val isReady: Boolean
        get() = interstitialAd.isAdLoaded()

    override fun onInterstitialDismissed(ad: Ad) {
        listener.onAdClosed()
    }

    override fun onLoggingImpression(ad: Ad) {
        listener.onAdImpression()
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        listener.onAdOpened()
    }

    /**
     * The AdError is not passed on.
     */
    override fun onError(ad: Ad, error: AdError) {
        listener.onAdFailed()
    }

    override fun onAdLoaded(ad: Ad) {
        listener.onAdLoaded()
    }

    override fun onAdClicked(ad: Ad) {
        listener.onAdClicked()
    }
}
