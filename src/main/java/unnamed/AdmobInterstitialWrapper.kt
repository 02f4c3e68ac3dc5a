/*
 * Wraps an AdMob interstitial as an AdUnit. loadAd requests an ad, and the SDK callbacks are
 * forwarded one-to-one to the AdUnit.AdListener. show displays the ad only after the SDK reports
 * it loaded, so calling show before onAdLoaded has no visible effect.
 */
package unnamed

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialWrapper(
    context: Context,
    adListener: AdUnit.AdListener,
    adUnitId: String
) :
    AdUnit(context, adListener) {

    private val adUnitId: String
    private val interstitialAd: InterstitialAd = InterstitialAd(context)

    init {
        this.adUnitId = adUnitId
        interstitialAd.setAdUnitId(this.adUnitId)

        interstitialAd.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                // Leaving the app is reported as a click, since there is no separate click
                // callback here.
                adListener.onAdClicked()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Only the numeric error code is logged, and the listener receives a failure with
                // no detail.
                log("AdmobInterstitialWrapper", errorCode.toString())
                adListener.onAdFailed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()

                log("AdmobInterstitialWrapper", "onAdLoaded")
                adListener.onAdLoaded()
            }

            override fun onAdOpened() {
                super.onAdOpened()

                log("AdmobInterstitialWrapper", "onAdOpened")
                adListener.onAdOpened()
            }

            override fun onAdImpression() {
                super.onAdImpression()

                log("AdmobInterstitialWrapper", "onAdImpression")
                adListener.onAdImpression()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                adListener.onAdClosed()
            }
        })
    }

    override val isReady: Boolean
        get() = interstitialAd.isLoaded

    override fun loadAd() {
        // The base AdUnit.loadAd runs before the SDK request.
        super.loadAd()
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun show() {
        if (isReady) interstitialAd.show()
        // Logs the unit id whether or not an ad was actually shown.
        log("AdmobInterstitialWrapper", adUnitId)
    }

}
