/*
 * Adapts an AdMob banner view to the BannerWrapper contract. The constructor builds a fixed-size
 * banner for the given unit and routes SDK callbacks to the BannerListener. loadInto places the
 * banner in a host layout and requests an ad, and destroy releases the view. loadInto can run
 * again on the same instance, which re-adds the single AdView.
 */
package unnamed

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdView

import xyz.bralenix.animetv.ads.BannerWrapper

class AdmobBannerWrapper(
    context: Context,
    listener: BannerWrapper.BannerListener,
    adUnitId: String
) :
    BannerWrapper(context, listener) {

    /**
     * Built from the application context, so the view does not keep a reference to an Activity
     * passed in as context.
     */
    private val adView: AdView = AdView(context.applicationContext)
    private val adUnitId: String = adUnitId

    init {
        adView.setAdUnitId(this.adUnitId)
        adView.setAdSize(AdSize.BANNER)

        // Turns SDK events into BannerListener calls: leaving the app is reported as expanded,
        // and opening is reported as a click.
        adView.setAdListener(object : AdListener() {

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                listener.onBannerExpanded()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            // The SDK error code is only logged.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                log("AdmobBannerWrapper", "onAdFailedToLoad " + errorCode)
                listener.onBannerLoadFailed()
            }

            override fun onAdOpened() {
                super.onAdOpened()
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

        // Clearing the parent first leaves this banner as its only child and replaces whatever was
        // there before.
        parent.removeAllViews()
        parent.addView(adView)

        try {
            adView.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            // A load that throws is only logged, and the listener gets no failure call for it.
            log(e)
        }

    }

    override fun destroy() {
        adView.destroy()
    }
}
