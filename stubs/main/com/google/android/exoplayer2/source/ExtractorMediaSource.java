// Stand-in for ExoPlayer 2 (not served): a single media file (mp4 ...).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource extends MediaSource {
    ExtractorMediaSource(DataSource.Factory factory) {
        super(factory, false);
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The uri is ignored here, unlike ExoPlayer, which reads from it.
         */
        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory);
        }
    }
}
