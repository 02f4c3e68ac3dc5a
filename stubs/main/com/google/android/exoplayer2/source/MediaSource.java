// Stand-in for ExoPlayer 2 (not served): media at a uri, read through a data source, and the kind
// of stream it is.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;

public class MediaSource {
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;
    public final boolean hls;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, boolean hls) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.hls = hls;
    }
}
