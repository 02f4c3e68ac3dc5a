/*
 * Runs a waterfall of rewarded AdUnits behind one AdUnit.AdListener. It passes itself as the
 * listener to each unit it creates, relays unit events to the caller's listener, and on a failure
 * moves to the next unit and loads it. Callers set the listener, call loadCurrent, then check
 * isCurrentReady before showCurrent.
 */
package unnamed

import android.content.Context

import org.json.JSONArray

class RewardedAdManager(private val context: Context) : AdUnit.AdListener {

    /**
     * Null until setListener is called; every relay checks it, so events that arrive earlier are
     * dropped.
     */
    private var listener: AdUnit.AdListener? = null

    private val wrappers = java.util.ArrayList<AdUnit>()

    private var currentIndex = 0

    init {
        // Two default units exist until loadNetworks replaces them.
        wrappers.add(
            createRewardedBackup(
                context,
                "adincube",
                "",
                this
            )
        )

        wrappers.add(
            createRewardedBackup(
                context,
                "startapp",
                "",
                this
            )
        )
    }

    fun loadNetworks(config: String) {
        log("xyzinterstitial", config)
        // Expects a JSON array of objects with string keys network and id. Malformed text throws
        // before the list changes, while a missing key in a later entry leaves only the entries
        // before it.
        val rewardedJSONArray = JSONArray(config)
        val length = rewardedJSONArray.length()
        wrappers.clear()
        currentIndex = 0
        for (i in 0 until length) {
            val jsonObject = rewardedJSONArray.getJSONObject(i)
            val network = jsonObject.getString("network")
            val id = jsonObject.getString("id")
            wrappers.add(
                createRewardedBackup(
                    context,
                    network,
                    id,
                    this
                )
            )
        }
    }

    fun setListener(adListener: AdUnit.AdListener) {
        listener = adListener
        log("XyzRewarded", "setListener " + (listener == null))
    }

    /**
     * currentIndex moves forward in onAdFailed; loadNetworks starts it again at the first unit.
     */
    fun loadCurrent() {
        // An empty list, left by an empty config array, makes this index access throw.
        wrappers[currentIndex].loadAd()
    }

    fun showCurrent() {
        wrappers[currentIndex].show()
    }

    fun isCurrentReady(): Boolean {
        return wrappers[currentIndex].isReady
    }

    override fun onAdOpened() {
        if (listener != null) listener!!.onAdOpened()
    }

    override fun onAdLoaded() {
        if (listener != null) listener!!.onAdLoaded()
    }

    override fun onAdFailed() {
        // Fall back to the next configured network; report failure only when none is left
        if (currentIndex < wrappers.size - 1) {
            // With three units, a failure at index 0 loads index 1 and then index 2, and a failure
            // at index 2 reaches the caller.
            currentIndex++
            loadCurrent()
        } else {
            if (listener != null) listener!!.onAdFailed()
        }
    }

    override fun onAdClicked() {
        if (listener != null) listener!!.onAdClicked()
    }

    override fun onAdImpression() {
        if (listener != null) listener!!.onAdImpression()
    }

    override fun onAdClosed() {
        log("XyzRewarded", "onAdClosed " + (listener == null))
        if (listener != null) listener!!.onAdClosed()
    }
}
