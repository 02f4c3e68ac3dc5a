package unnamed

import com.google.android.exoplayer2.analytics.AnalyticsListener

/**
 * Implements every callback of AnalyticsListener with an empty body. Subclasses then override only
 * the events they need. Since no body does anything, an override does not need to call super.
 */
open class NoOpAnalyticsListener : AnalyticsListener
