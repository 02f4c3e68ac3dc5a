// Stand-in for ExoPlayer 2 (not served): http(s) data sources with the given user agent and
// timeouts.
package com.google.android.exoplayer2.upstream;

import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    /**
     * The listener is ignored, unlike ExoPlayer, which reports transfers to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, Object listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            // allowCrossProtocolRedirects goes unused: HttpURLConnection won't follow http/https
            // switches, which ExoPlayer follows when set.
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            return connection.getInputStream();
        };
    }
}
