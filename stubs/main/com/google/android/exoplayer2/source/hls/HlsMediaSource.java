// Stand-in for ExoPlayer 2 (not served): an HLS playlist (m3u8).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource extends MediaSource {
    HlsMediaSource(DataSource.Factory factory) {
        super(factory, true);
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The uri is dropped here; ExoPlayer's HLS source loads that playlist.
         */
        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory);
        }
    }
}
