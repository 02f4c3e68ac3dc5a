// Stand-in for ExoPlayer 2 (not served): the playback events that the renderer stand-in reports.
package com.google.android.exoplayer2.analytics;

import android.view.Surface;
import com.google.android.exoplayer2.ExoPlaybackException;

public interface AnalyticsListener {
    /**
     * Empty here, unlike ExoPlayer, whose EventTime carries times and playback position.
     */
    final class EventTime {
    }

    default void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
    }

    default void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
    }

    default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
    }

    default void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
    }
}
