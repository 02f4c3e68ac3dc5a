/*
 * Keeps one process-wide table from placement id to ad listeners and passes Unity Monetization
 * callbacks on to it. A content-ready event calls onAdLoaded, and a services error calls
 * onAdFailed, on every listener stored under that placement id. The rewarded ad classes add their
 * listener in loadAd when the placement is not yet ready, and remove it after show. Entries stay
 * until removed explicitly, so a stored listener is notified again on every later event for its
 * id.
 */
package unnamed

import android.util.Log
import com.unity3d.services.UnityServices
import com.unity3d.services.monetization.IUnityMonetizationListener
import com.unity3d.services.monetization.UnityMonetization
import com.unity3d.services.monetization.placementcontent.core.PlacementContent
import unnamed.AdUnit.AdListener

class AdListenerRegistry private constructor() : IUnityMonetizationListener {
    private val tag: String
    /**
     * Lists keep insertion order and allow duplicates, so a listener added twice is notified twice
     * and needs two removals.
     */
    private val listenersByKey: MutableMap<String, MutableList<AdListener>>

    fun addListener(key: String, listener: AdListener) {
        val listeners: MutableList<AdListener>
        if (listenersByKey[key] != null) {
            listeners = listenersByKey[key] as ArrayList<AdListener>
        } else {
            listeners = ArrayList<AdListener>()
        }
        listeners.add(listener)
        listenersByKey[key] = listeners
    }

    fun removeListener(key: String, listener: AdListener) {
        val listeners = listenersByKey[key]
        if (listeners != null) {
            listeners.remove(listener)
            listenersByKey[key] = listeners
        }
    }

    override fun onPlacementContentReady(placementId: String, placementContent: PlacementContent) {
        Log.wtf(tag, "onPlacementContentReady: $placementId ${listenersByKey.size}")
        val listeners = listenersByKey[placementId]
        if (listeners != null) {
            for (listener in listeners) {
                listener.onAdLoaded()
            }
        }
    }

    override fun onPlacementContentStateChange(
        placementId: String,
        placementContent: PlacementContent,
        placementContentState: UnityMonetization.PlacementContentState,
        newPlacementContentState: UnityMonetization.PlacementContentState
    ) {

    }

    override fun onUnityServicesError(unityServicesError: UnityServices.UnityServicesError, placementId: String) {
        val listeners = listenersByKey[placementId]
        if (listeners != null) {
            for (listener in listeners) {
                listener.onAdFailed()
            }
        }
    }

    companion object {
        private var instance: AdListenerRegistry? = null

        /**
         * Creates the single registry on the first call; later calls return the same object, so
         * all ad units share one table.
         */
        fun getInstance(): AdListenerRegistry {
            if (instance == null) {
                instance = AdListenerRegistry()
            }

            return instance!!
        }

    }

    init {
        tag = javaClass.simpleName
        listenersByKey = HashMap<String, MutableList<AdListener>>()
    }
}
