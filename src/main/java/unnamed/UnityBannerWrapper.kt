/*
 * Shows a Unity Ads banner in a host layout. loadInto remembers the layout, starts the Unity SDK
 * with this object as its listener, registers for banner events and asks for a banner. When the
 * SDK delivers the banner view, onUnityBannerLoaded puts it into the remembered layout and reports
 * it loaded. Other banner events map to BannerListener calls or to the log, and the monetization
 * callbacks only log or do nothing.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import com.unity3d.services.UnityServices
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners
import com.unity3d.services.monetization.IUnityMonetizationListener
import com.unity3d.services.monetization.UnityMonetization
import com.unity3d.services.monetization.placementcontent.core.PlacementContent

import xyz.bralenix.animetv.ads.BannerWrapper

class UnityBannerWrapper(
    context: Context,
    listener: BannerWrapper.BannerListener
) :
    BannerWrapper(context, listener), IUnityBannerListener,
    IUnityMonetizationListener {

    /**
     * Set by loadInto and read by onUnityBannerLoaded; it stays null until the first loadInto.
     */
    private var bannerContainer: RelativeLayout? = null
    private val TAG = this.javaClass.simpleName


    override fun loadInto(parent: RelativeLayout) {
        bannerContainer = parent
        // Passes true as the final flag, where AdSdkInitializer passes false, and passes this
        // wrapper as the listener instead of the shared registry.
        UnityMonetization.initialize(context as Activity, AppConfig.getUnityAppId(), this, true)
        // setBannerListener is static on UnityBanners, so the wrapper that calls loadInto last
        // receives the banner events.
        UnityBanners.setBannerListener(this)
        UnityBanners.loadBanner(context as Activity)
        Log.wtf(TAG, "loadAd: ")
    }

    override fun onUnityBannerLoaded(placementId: String, view: View) {
        // The banner wraps its content in both directions, where the other banner wrappers stretch
        // to the parent's width.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        view.layoutParams = params
        // The !! throws if a banner arrives before loadInto has set the container.
        bannerContainer!!.removeAllViews()
        bannerContainer!!.addView(view)
        listener.onBannerLoaded()
        Log.wtf(TAG, "onUnityBannerLoaded: $placementId")
    }

    override fun onUnityBannerUnloaded(placementId: String) {
        // Unloading is reported the same way as an error, as a load failure.
        listener.onBannerLoadFailed()
        Log.wtf(TAG, "onUnityBannerUnloaded: ")
    }

    override fun onUnityBannerShow(placementId: String) {
        listener.onBannerExpanded()
        Log.wtf(TAG, "onUnityBannerShow: ")
    }

    override fun onUnityBannerClick(placementId: String) {
        listener.onBannerClicked()
    }

    override fun onUnityBannerHide(placementId: String) {
        Log.wtf(TAG, "onUnityBannerHide: ")
    }

    /**
     * The error text is only logged.
     */
    override fun onUnityBannerError(message: String) {
        listener.onBannerLoadFailed()
        Log.wtf(TAG, "onUnityBannerError: $message")
    }

    override fun onPlacementContentReady(placementId: String, placementContent: PlacementContent) {
        Log.wtf(TAG, "onPlacementContentReady: $placementId")
    }

    override fun onPlacementContentStateChange(
        placementId: String,
        placementContent: PlacementContent,
        placementContentState: UnityMonetization.PlacementContentState,
        newPlacementContentState: UnityMonetization.PlacementContentState
    ) {

    }

    override fun onUnityServicesError(
        unityServicesError: UnityServices.UnityServicesError,
        placementId: String
    ) {
    }

}
