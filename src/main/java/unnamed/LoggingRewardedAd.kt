/*
 * Shows a Unity Monetization rewarded ad for one placement id and logs each step. loadAd reports
 * readiness at once or parks the listener in the shared AdListenerRegistry until content is ready.
 * show plays the content and unregisters the listener, and Unity callbacks are mapped onto the
 * AdListener methods.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.util.Log
import com.unity3d.ads.UnityAds
import com.unity3d.services.UnityServices
import com.unity3d.services.monetization.IUnityMonetizationListener
import com.unity3d.services.monetization.UnityMonetization
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent
import com.unity3d.services.monetization.placementcontent.core.PlacementContent
import unnamed.AdUnit.AdListener

class LoggingRewardedAd(
    context: Context,
    adListener: AdListener,
    private val adUnitId: String
) : AdUnit(context, adListener), IUnityMonetizationListener, IShowAdListener {

    /**
     * Queries Unity on each read, twice per read, because the logged value is fetched separately
     * from the returned one.
     */
    override val isReady: Boolean
        get() {
            log(
                tag,
                "isLoaded ${UnityMonetization.isReady(adUnitId)}"
            )
            return UnityMonetization.isReady(adUnitId)
        }

    override fun loadAd() {
        super.loadAd()
        log(tag, "loadAd")
        // A placement that is already ready is reported at once and never registered, so no
        // registry callback follows for this load.
        if (isReady) {
            listener.onAdLoaded()
        } else {
            AdListenerRegistry.getInstance().addListener(adUnitId, listener)
        }
    }

    override fun show() {
        log(tag, "showAd")
        val placementContent = UnityMonetization.getPlacementContent(adUnitId)
        // Only content of type SHOW_AD, compared ignoring case, is shown; otherwise nothing
        // happens and the listener stays registered.
        if (placementContent!!.type.equals("SHOW_AD", ignoreCase = true)) {
            val showAd =
                placementContent as ShowAdPlacementContent?
            showAd!!.show(context as Activity, this)
            AdListenerRegistry.getInstance().removeListener(adUnitId, listener)
        }
    }

    override fun onPlacementContentReady(placementId: String, placementContent: PlacementContent) {
        if (placementId == adUnitId) {
            listener.onAdLoaded()
        }
    }

    override fun onPlacementContentStateChange(
        placementId: String,
        placementContent: PlacementContent,
        placementContentState: UnityMonetization.PlacementContentState,
        newPlacementContentState: UnityMonetization.PlacementContentState
    ) {
        Log.wtf(
            tag,
            "onPlacementContentStateChange: $placementId ${placementContent.type} ${placementContentState.name} ${newPlacementContentState.name}"
        )
    }

    override fun onUnityServicesError(unityServicesError: UnityServices.UnityServicesError, placementId: String) {
        log(tag, "onUnityServicesError $placementId")
        if (placementId == adUnitId) {
            listener.onAdFailed()
        }
    }

    /**
     * Every ad start is reported as onAdClicked, whatever the placement id.
     */
    override fun onAdStarted(placementId: String) {
        listener.onAdClicked()
    }

    override fun onAdFinished(placementId: String, finishState: UnityAds.FinishState) {
        Log.wtf(tag, "onAdFinished: $placementId ${finishState.name}")
        // Only a COMPLETED finish on this placement calls onAdOpened; any other finish state
        // notifies nothing.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            if (placementId == adUnitId) {
                listener.onAdOpened()
            }
        }
    }

}
