/*
 * Adapts an Audience Network banner to BannerWrapper. The constructor creates a 50dp-high banner
 * for the placement and forwards its four callbacks to the BannerListener. loadInto swaps the
 * banner into a host layout and starts loading, and destroy frees the SDK view before the base
 * cleanup runs.
 */
package unnamed

import android.content.Context
import android.widget.RelativeLayout

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

import xyz.bralenix.animetv.ads.BannerWrapper

class FacebookBannerWrapper(
    context: Context,
    listener: BannerWrapper.BannerListener,
    adUnitId: String
) : BannerWrapper(context, listener) {
    private val adUnitId: String = adUnitId
    private val adView: AdView

    init {
        adView = AdView(context, this.adUnitId, AdSize.BANNER_HEIGHT_50)
        adView.setAdListener(object : AdListener {
            override fun onLoggingImpression(ad: Ad) {
                // An impression is reported as expanded, as UnityBannerWrapper does for its show
                // event.
                listener.onBannerExpanded()
            }

            override fun onError(ad: Ad, error: AdError) {
                listener.onBannerLoadFailed()
            }

            override fun onAdLoaded(ad: Ad) {
                listener.onBannerLoaded()
            }

            override fun onAdClicked(ad: Ad) {
                listener.onBannerClicked()
            }
        })
    }

    override fun loadInto(parent: RelativeLayout) {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        adView.setLayoutParams(params)
        // Emptying the parent first keeps only this banner in it.
        parent.removeAllViews()
        parent.addView(adView)
        try {
            adView.loadAd()
        } catch (e: Exception) {
            // A throwing load is only logged, and no onBannerLoadFailed call follows.
            log(e)
        }
    }

    override fun destroy() {
        adView.destroy()
        super.destroy()
    }
}
