/*
 * Base class for the ad wrappers: a subclass implements show and isReady and reports lifecycle
 * events through the stored AdListener.
 */
package unnamed

import android.content.Context
import android.util.Log

abstract class AdUnit(protected val context: Context, adListener: AdListener) {
    protected val listener = adListener
    protected val tag = javaClass.simpleName

    /**
     * By default this only logs, so a subclass that needs to load must override it.
     */
    open fun loadAd() {
        Log.wtf(tag, "loadAd")
    }

    abstract fun show()

    abstract val isReady: Boolean

    interface AdListener {
        fun onAdOpened()
        fun onAdLoaded()
        fun onAdFailed()
        fun onAdClicked()
        fun onAdImpression()
        fun onAdClosed()
    }
}
