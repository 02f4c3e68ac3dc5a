package xyz.bralenix.animetv.ads

import android.content.Context
import android.widget.RelativeLayout

/**
 * Banner for one ad network. It reports results through listener. setSize and destroy do
 * nothing unless overridden.
 */
abstract class BannerWrapper(protected val context: Context, protected val listener: BannerListener) {
    abstract fun loadInto(container: RelativeLayout)

    open fun setSize(size: BannerSize) {}

    open fun destroy() {}

    enum class BannerSize {
        SMALL,
        MEDIUM,
        LARGE
    }

    interface BannerListener {
        fun onBannerLoaded()

        fun onBannerClicked()

        fun onBannerExpanded()

        fun onBannerLoadFailed()
    }
}
