package unnamed

import com.google.android.exoplayer2.analytics.AnalyticsListener

/**
 * Takes every callback of AnalyticsListener with the interface's empty default body. Subclasses then
 * override only the events they need. Since no body does anything, an override does not need to
 * call super.
 */
open class NoOpAnalyticsListener : AnalyticsListener
