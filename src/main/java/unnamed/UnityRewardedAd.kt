/*
 * Rewarded Unity Monetization ad for one placement id. It reports readiness directly or through
 * the shared AdListenerRegistry, and shows ready SHOW_AD content with itself as the show listener.
 * An ad start on its placement is mapped to onAdImpression.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.unity3d.ads.UnityAds
import com.unity3d.services.UnityServices
import com.unity3d.services.monetization.IUnityMonetizationListener
import com.unity3d.services.monetization.UnityMonetization
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent
import com.unity3d.services.monetization.placementcontent.core.PlacementContent
import unnamed.AdUnit.AdListener

class UnityRewardedAd(
    context: Context,
    adListener: AdListener,
    private val adUnitId: String
) : AdUnit(context, adListener), IUnityMonetizationListener, IShowAdListener {

    override val isReady: Boolean
        get() {
            return UnityMonetization.isReady(adUnitId)
        }

    /**
     * Does not call super.loadAd; if the placement is not ready, the listener waits in the
     * registry until a ready or error event arrives for this id.
     */
    override fun loadAd() {
        if (isReady) {
            listener.onAdLoaded()
        } else {
            AdListenerRegistry.getInstance().addListener(adUnitId, listener)
        }

    }

    override fun show() {
        // When the placement is not ready, show does nothing and the listener stays in the
        // registry.
        if(isReady) {
            val placementContent = UnityMonetization.getPlacementContent(adUnitId)
            if (placementContent!!.type.equals("SHOW_AD", ignoreCase = true)) {
                val showAd = placementContent as ShowAdPlacementContent
                showAd.show(context as Activity, this)
                // Unregistering after show stops later ready events for this placement from
                // calling onAdLoaded again.
                AdListenerRegistry.getInstance().removeListener(adUnitId, listener)
            }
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

    }

    /**
     * Errors for other placement ids are ignored.
     */
    override fun onUnityServicesError(unityServicesError: UnityServices.UnityServicesError, placementId: String) {
        if (placementId == adUnitId) {
            listener.onAdFailed()
        }
    }

    override fun onAdStarted(placementId: String) {
        if (placementId == adUnitId) {
            listener.onAdImpression()
        }
    }

    override fun onAdFinished(placementId: String, finishState: UnityAds.FinishState) {

    }


}
