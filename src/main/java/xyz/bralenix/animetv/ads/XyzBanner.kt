/*
 * A layout that holds an ordered chain of per-network banners built from a JSON config and shows
 * one at a time, moving to the next entry when a load fails. Callers run loadConfig, optionally
 * setSize, then loadCurrent, and destroy when done.
 */
package xyz.bralenix.animetv.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import org.json.JSONArray

import unnamed.log
import unnamed.createBanner
import xyz.bralenix.animetv.ads.BannerWrapper.BannerListener
import xyz.bralenix.animetv.ads.BannerWrapper.BannerSize

class XyzBanner(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), BannerListener {
    private val wrappers: MutableList<BannerWrapper> = ArrayList()
    private var currentIndex = 0

    /**
     * Expects a JSON array of objects with "network" and "id" strings; malformed input throws
     * JSONException, and an empty array keeps the previous chain.
     */
    fun loadConfig(config: String) {
        val array = JSONArray(config)
        val length = array.length()
        if (length > 0) {
            wrappers.clear()
            for (i in 0 until length) {
                val entry = array.getJSONObject(i)
                val network = entry.getString("network")
                val id = entry.getString("id")
                // Passing this as listener routes each wrapper's failure back to
                // onBannerLoadFailed below.
                val wrapper = createBanner(context, network, id, this)
                wrappers.add(wrapper)
                log("XyzBanner", wrapper.javaClass.simpleName)
            }
            currentIndex = 0
        }
    }

    fun setSize(size: BannerSize) {
        for (w in wrappers)
            w.setSize(size)
    }

    /**
     * Throws IndexOutOfBoundsException if no non-empty config has been loaded yet.
     */
    fun loadCurrent() {
        wrappers[currentIndex].loadInto(this)
    }

    override fun onBannerLoaded() {}

    // Falls back to the next configured network when the current one fails
    override fun onBannerLoadFailed() {
        log("XyzBanner", "onBannerLoadFail $currentIndex")
        // With three wrappers, failures move the index 0 to 1 to 2; a failure at 2 stops there
        // with nothing shown.
        if (currentIndex < wrappers.size - 1) {
            currentIndex++
            loadCurrent()
        }
    }

    override fun onBannerClicked() {}

    override fun onBannerExpanded() {}

    /**
     * The wrapper list and index are kept, so a later loadCurrent reuses already-destroyed
     * wrappers unless loadConfig runs again.
     */
    fun destroy() {
        for (w in wrappers) w.destroy()
        removeAllViews()
    }
}
