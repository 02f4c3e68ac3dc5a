/*
 * Wraps a StartApp rewarded video as an AdUnit that listens to its own ad in three ways. Load
 * events come through loadAd, display events through showAd, and video completion through the
 * video listener set in init. All of them are forwarded to the AdUnit.AdListener.
 */
package unnamed

import android.content.Context

import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.VideoListener
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener

class StartAppRewardedWrapper(context: Context, adListener: AdUnit.AdListener) :
    AdUnit(context, adListener), VideoListener, AdDisplayListener, AdEventListener {

    private val startAppAd = StartAppAd(context)

    init {
        startAppAd.setVideoListener(this)
    }

    override fun loadAd() {
        super.loadAd()
        // REWARDED_VIDEO mode makes this request load a rewarded video instead of the default ad
        // type.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, this)
    }

    override val isReady: Boolean
        get() = startAppAd.isReady


    override fun show() {
        if (isReady) startAppAd.showAd(this)
    }


    override fun onVideoCompleted() {
        // Completing the video is the reward event, and it is reported as onAdOpened.
        listener.onAdOpened()
    }

    /**
     * Hiding the ad is its closing; not-displayed events are ignored.
     */
    override fun adHidden(ad: Ad) {
        listener.onAdClosed()
    }

    override fun adDisplayed(ad: Ad) {
        // Display counts as an impression here.
        listener.onAdImpression()
    }

    override fun adClicked(ad: Ad) {
        listener.onAdClicked()
    }

    override fun adNotDisplayed(ad: Ad) {

    }

    override fun onReceiveAd(ad: Ad) {

        listener.onAdLoaded()
    }

    override fun onFailedToReceiveAd(ad: Ad) {
        listener.onAdFailed()
    }
}
