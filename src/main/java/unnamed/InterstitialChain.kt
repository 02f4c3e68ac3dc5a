/*
 * Runs a fallback chain of ad units built from a JSON array. It acts as their shared listener and
 * forwards their events to one outside listener. loadConfig must run before loadCurrent,
 * showCurrent and isCurrentReady, because those calls index into the list. When a unit fails the
 * chain moves to the next unit, and only the last unit's failure is forwarded.
 */
package unnamed

import android.content.Context
import org.json.JSONArray

class InterstitialChain(private val context: Context) : AdUnit.AdListener {

    private val ads = ArrayList<AdUnit>()
    /**
     * Position of the active unit; it only moves forward, and loadConfig resets it to zero.
     */
    private var index = 0
    private var listener: AdUnit.AdListener? = null
    /**
     * After a click, onAdLoaded stops forwarding events; nothing in this class clears the flag.
     */
    private var clicked = false

    fun loadConfig(config: String) {
        log("xyzinterstitial", config)
        // Expects objects with string keys network and id, for example
        // [{"network":"admob","id":"x"}].
        val array = JSONArray(config)
        val count = array.length()
        ads.clear()
        index = 0
        for (i in 0..(count - 1)) {
            val adConfig = array.getJSONObject(i)
            val network = adConfig.getString("network")
            val id = adConfig.getString("id")
            ads.add(createRewarded(context, network, id, this))
        }
    }

    fun setListener(adListener: AdUnit.AdListener) {
        this.listener = adListener
    }

    fun loadCurrent() {
        ads[index].loadAd()
    }

    fun showCurrent() {
        ads[index].show()
    }

    fun isCurrentReady() = ads[index].isReady

    override fun onAdOpened() {
        listener?.onAdOpened()
    }

    override fun onAdLoaded() {
        log("XyzInterstitial", "onAdLoaded ${listener == null}")
        if (!clicked) listener?.onAdLoaded()
    }

    // Falls back to the next configured network before reporting the failure.
    override fun onAdFailed() {
        if (index < ads.size - 1) {
            index++
            loadCurrent()
        } else {
            listener?.onAdFailed()
        }
    }

    override fun onAdClicked() {
        clicked = true
        listener?.onAdClicked()
    }

    override fun onAdImpression() {
        listener?.onAdImpression()
    }

    override fun onAdClosed() {
        log("XyzInterstitial", "onAdClosed ${listener == null}")
        listener?.onAdClosed()
    }
}
