// Stand-in for ExoMedia 4 on ExoPlayer 2 (not served): a renderer stand-in. It draws no frames; it
// reads the media at the given uri, takes its duration (and frame size) from the stream itself (the
// mvhd and tkhd boxes of an mp4, the #EXTINF lines of an HLS playlist), reports prepared, errors and
// completion, and keeps the playback position on a clock that runs while playing, at the playback
// speed.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class VideoView extends FrameLayout {
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;
    private static final int MAX_READ = 16 * 1024 * 1024;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferUpdateListener bufferUpdateListener;
    private AnalyticsListener analyticsListener;
    private int generation;
    private boolean prepared;
    private boolean playing;
    private long durationMs;
    private long positionMs;
    private long clockStart;
    private float speed = 1f;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        bufferUpdateListener = listener;
    }

    public void setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
    }

    public void setVideoURI(Uri uri, MediaSource mediaSource) {
        main.removeCallbacks(completion);
        final int current = ++generation;
        prepared = false;
        positionMs = 0;
        durationMs = 0;
        reportState(STATE_BUFFERING);
        new Thread(() -> {
            // Here the whole stream is read on one new thread and parsed only for duration and
            // frame size. The real view passes the MediaSource to ExoPlayer, which loads and
            // decodes it as it plays.
            try (InputStream in = mediaSource.dataSourceFactory.createDataSource().open(uri)) {
                byte[] data = readAll(in);
                long[] info = mediaSource.hls ? playlistInfo(data) : mp4Info(data);
                main.post(() -> onLoaded(current, info));
            } catch (IOException e) {
                main.post(() -> onFailed(current, e));
            }
        }, "VideoView-loader").start();
    }

    private void onLoaded(int current, long[] info) {
        if (current != generation) return;
        prepared = true;
        durationMs = info[0];
        if (analyticsListener != null) {
            if (info[1] > 0 && info[2] > 0) {
                // A size is reported only when a tkhd box yields one, so HLS streams never report
                // a size here. ExoPlayer, by contrast, reports the decoded frame size.
                analyticsListener.onVideoSizeChanged(new AnalyticsListener.EventTime(), (int) info[1], (int) info[2], 0, 1f);
            }
            analyticsListener.onRenderedFirstFrame(new AnalyticsListener.EventTime(), null);
        }
        // Buffering jumps straight to 100 percent on load, where the real view reports the
        // buffered share as it grows.
        if (bufferUpdateListener != null) bufferUpdateListener.onBufferingUpdate(100);
        if (preparedListener != null) preparedListener.onPrepared();
        if (playing) startClock();
        reportState(STATE_READY);
    }

    private void onFailed(int current, IOException e) {
        if (current != generation) return;
        playing = false;
        if (analyticsListener != null) analyticsListener.onPlayerError(new AnalyticsListener.EventTime(), new ExoPlaybackException(e));
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (playing) return;
        playing = true;
        if (prepared) {
            startClock();
            reportState(STATE_READY);
        }
    }

    public void pause() {
        if (!playing) return;
        positionMs = getCurrentPosition();
        playing = false;
        main.removeCallbacks(completion);
        if (prepared) reportState(STATE_READY);
    }

    public void seekTo(long milliSeconds) {
        positionMs = Math.max(0, Math.min(milliSeconds, durationMs));
        if (playing && prepared) startClock();
    }

    public long getCurrentPosition() {
        if (!playing || !prepared) return positionMs;
        long elapsed = (long) ((SystemClock.elapsedRealtime() - clockStart) * speed);
        return Math.min(durationMs, positionMs + elapsed);
    }

    public long getDuration() {
        return prepared ? durationMs : 0;
    }

    public boolean setPlaybackSpeed(float newSpeed) {
        positionMs = getCurrentPosition();
        speed = newSpeed;
        if (playing && prepared) startClock();
        return true;
    }

    public float getPlaybackSpeed() {
        return speed;
    }

    public void release() {
        generation++;
        playing = false;
        prepared = false;
        main.removeCallbacks(completion);
    }

    private void startClock() {
        clockStart = SystemClock.elapsedRealtime();
        main.removeCallbacks(completion);
        main.postDelayed(completion, (long) ((durationMs - positionMs) / speed));
    }

    private void complete() {
        positionMs = durationMs;
        playing = false;
        reportState(STATE_ENDED);
        if (completionListener != null) completionListener.onCompletion();
    }

    private void reportState(int state) {
        if (analyticsListener != null) analyticsListener.onPlayerStateChanged(new AnalyticsListener.EventTime(), playing, state);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reading stops once at least 16 MiB are held, a limit the real player, which streams,
        // does not have.
        for (int n; (n = in.read(buffer)) > 0 && out.size() < MAX_READ; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // {duration ms, width, height} of an HLS media playlist: the sum of its segment durations
    private static long[] playlistInfo(byte[] data) throws IOException {
        double seconds = 0;
        boolean any = false;
        for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                any = true;
            }
        }
        if (!any) throw new IOException("not an HLS media playlist");
        return new long[] {Math.round(seconds * 1000), 0, 0};
    }

    // {duration ms, width, height} of an mp4: mvhd's duration over its timescale, tkhd's frame size
    private static long[] mp4Info(byte[] data) throws IOException {
        int mvhd = indexOf(data, "mvhd");
        if (mvhd < 0) throw new IOException("no mvhd box: not a playable mp4");
        int p = mvhd + 4;
        int version = data[p] & 0xff;
        long timescale;
        long duration;
        if (version == 1) {
            timescale = readInt(data, p + 20);
            duration = readLong(data, p + 24);
        } else {
            timescale = readInt(data, p + 12);
            duration = readInt(data, p + 16);
        }
        if (timescale <= 0) throw new IOException("bad mvhd timescale");
        long width = 0;
        long height = 0;
        for (int tkhd = indexOf(data, "tkhd"); tkhd >= 0 && width == 0; tkhd = indexOf(data, "tkhd", tkhd + 4)) {
            int q = tkhd + 4;
            int end = q + ((data[q] & 0xff) == 1 ? 88 : 76);
            if (end + 8 > data.length) break;
            width = readInt(data, end) >> 16;
            height = readInt(data, end + 4) >> 16;
        }
        return new long[] {duration * 1000 / timescale, width, height};
    }

    private static int indexOf(byte[] data, String type) {
        return indexOf(data, type, 0);
    }

    private static int indexOf(byte[] data, String type, int from) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = Math.max(0, from); i + t.length <= data.length; i++) {
            for (int j = 0; j < t.length; j++) if (data[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static long readInt(byte[] d, int p) throws IOException {
        if (p + 4 > d.length) throw new IOException("truncated mp4");
        return ((long) (d[p] & 0xff) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
    }

    private static long readLong(byte[] d, int p) throws IOException {
        return (readInt(d, p) << 32) | readInt(d, p + 4);
    }
}
