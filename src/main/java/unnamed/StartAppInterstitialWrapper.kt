/*
 * Wraps a StartApp full-screen ad as an AdUnit. It serves as the load listener passed to loadAd
 * and as the display listener passed to showAd, so each event reaches the AdUnit.AdListener.
 */
package unnamed

import android.content.Context

import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener

class StartAppInterstitialWrapper(
    context: Context,
    adListener: AdUnit.AdListener
) : AdUnit(context, adListener), AdDisplayListener, AdEventListener {

    private val startAppAd = StartAppAd(context)

    override fun loadAd() {
        // The base AdUnit.loadAd is not called here, unlike in the other interstitial wrappers.
        startAppAd.loadAd(this)
    }

    override fun show() {
        startAppAd.showAd(this)
    }

    override val isReady: Boolean
        get() = startAppAd.isReady


    override fun onReceiveAd(ad: Ad) {
        listener.onAdLoaded()
    }

    override fun onFailedToReceiveAd(ad: Ad) {
        listener.onAdFailed()
    }

    /**
     * Hiding the ad is its closing; not-displayed events are ignored.
     */
    override fun adHidden(ad: Ad) {
        listener.onAdClosed()
    }

    override fun adDisplayed(ad: Ad) {
        // Display is reported as opened, while the StartApp rewarded wrapper reports the same
        // event as an impression.
        listener.onAdOpened()
    }

    override fun adClicked(ad: Ad) {
        listener.onAdClicked()
    }

    override fun adNotDisplayed(ad: Ad) {

    }
}
