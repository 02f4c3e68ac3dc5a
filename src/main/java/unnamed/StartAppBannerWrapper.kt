/*
 * Adapts a StartApp Banner view to BannerWrapper and acts as its BannerListener. loadInto swaps
 * the banner into a host layout and calls showBanner. SDK callbacks go both to the wrapper's
 * listener and to the log.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import com.startapp.android.publish.ads.banner.Banner
import com.startapp.android.publish.ads.banner.BannerListener

import xyz.bralenix.animetv.ads.BannerWrapper

class StartAppBannerWrapper(context: Context, listener: BannerWrapper.BannerListener) :
    BannerWrapper(context, listener),
    BannerListener {
    private val banner: Banner
    private val TAG = this.javaClass.simpleName


    init {
        // The cast throws ClassCastException unless the context is an Activity.
        banner = Banner(context as Activity)
        banner.setBannerListener(this)

        this.listener.onBannerLoaded()
    }

    override fun loadInto(parent: RelativeLayout) {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        banner.setLayoutParams(params)
        parent.removeAllViews()
        parent.addView(banner)
        // Display starts with showBanner, where the other banner wrappers issue a load request.
        banner.showBanner()
    }


    /**
     * Has no cleanup of its own.
     */
    override fun destroy() {
    }

    override fun onClick(view: View) {
        listener.onBannerClicked()
    }


    override fun onFailedToReceiveAd(view: View) {
        listener.onBannerLoadFailed()
        Log.wtf(TAG, "onFailedToReceiveAd: ")
    }

    override fun onReceiveAd(view: View) {
        listener.onBannerLoaded()
        Log.wtf(TAG, "onReceiveAd: ")
    }
}
