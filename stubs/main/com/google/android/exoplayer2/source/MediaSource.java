// Stand-in for ExoPlayer 2 (not served): the data source that media is read through, and the kind
// of stream it is.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

public class MediaSource {
    public final DataSource.Factory dataSourceFactory;
    public final boolean hls;

    protected MediaSource(DataSource.Factory dataSourceFactory, boolean hls) {
        this.dataSourceFactory = dataSourceFactory;
        this.hls = hls;
    }
}
