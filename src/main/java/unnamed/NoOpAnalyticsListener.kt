package unnamed

import android.view.Surface
import com.google.android.exoplayer2.ExoPlaybackException
import java.io.IOException

/**
 * Implements every callback of avu with an empty body. Subclasses then override only the events
 * they need. Since no body does anything, an override does not need to call super.
 */
open class NoOpAnalyticsListener : avu {
    /**
     * These overloads differ only by parameter list. An override must match the exact parameter
     * types to replace the intended callback. Every parameter is nullable, so overrides must check
     * for null before use.
     */
    override fun a(eventTime: avu.a_2?) {
    }

    override fun a(eventTime: avu.a_2?, state: Int) {
    }

    override fun a(eventTime: avu.a_2?, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
    }

    override fun a(eventTime: avu.a_2?, index: Int, loadTaskId: Long) {
    }

    override fun a(eventTime: avu.a_2?, index: Int, startTimeMs: Long, endTimeMs: Long) {
    }

    override fun a(eventTime: avu.a_2?, index: Int, format: avc?) {
    }

    override fun a(eventTime: avu.a_2?, index: Int, counters: awr?) {
    }

    override fun a(eventTime: avu.a_2?, index: Int, name: String?, startTimeMs: Long) {
    }

    override fun a(eventTime: avu.a_2?, surface: Surface?) {
    }

    override fun a(eventTime: avu.a_2?, playbackParameters: avj?) {
    }

    override fun a(eventTime: avu.a_2?, trackGroups: baw?) {
    }

    override fun a(eventTime: avu.a_2?, loadEventInfo: bcr.b?, mediaLoadData: bcr.c?) {
    }

    override fun a(eventTime: avu.a_2?, loadEventInfo: bcr.b?, mediaLoadData: bcr.c?, error: IOException?, wasCanceled: Boolean) {
    }

    override fun a(eventTime: avu.a_2?, mediaLoadData: bcr.c?) {
    }

    override fun a(eventTime: avu.a_2?, mediaFormat: bcz?, decoderReuseResult: bhk?) {
    }

    override fun a(eventTime: avu.a_2?, error: ExoPlaybackException?) {
    }

    override fun a(eventTime: avu.a_2?, error: Exception?) {
    }

    override fun a(eventTime: avu.a_2?, isLoading: Boolean) {
    }

    override fun a(eventTime: avu.a_2?, playWhenReady: Boolean, state: Int) {
    }

    override fun b(eventTime: avu.a_2?) {
    }

    override fun b(eventTime: avu.a_2?, repeatMode: Int) {
    }

    override fun b(eventTime: avu.a_2?, index: Int, bytesLoaded: Long, segmentStartTimeMs: Long) {
    }

    override fun b(eventTime: avu.a_2?, index: Int, decisionMs: awr?) {
    }

    override fun b(eventTime: avu.a_2?, loadEventInfo: bcr.b?, mediaLoadData: bcr.c?) {
    }

    override fun b(eventTime: avu.a_2?, mediaLoadData: bcr.c?) {
    }

    override fun c(eventTime: avu.a_2?) {
    }

    override fun c(eventTime: avu.a_2?, index: Int) {
    }

    override fun c(eventTime: avu.a_2?, loadEventInfo: bcr.b?, mediaLoadData: bcr.c?) {
    }

    override fun d(eventTime: avu.a_2?) {
    }

    override fun d(eventTime: avu.a_2?, shuffleModeEnabled: Int) {
    }

    override fun e(eventTime: avu.a_2?) {
    }

    override fun h(eventTime: avu.a_2?) {
    }

    override fun i(eventTime: avu.a_2?) {
    }
}
