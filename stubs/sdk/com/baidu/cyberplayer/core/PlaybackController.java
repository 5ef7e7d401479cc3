package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.baidu.cyberplayer.utils.Logger;
import com.baidu.cyberplayer.utils.VersionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the video engine's playback controller, the native player under BVideoView. It
 * decodes nothing and plays by a clock:
 * <ul>
 * <li>prepare opens the source on a background thread: a local file must exist; a URL is fetched
 * with the HTTP header and user agent set on CyberPlayerCore (read from there, as the native layer
 * reads them) and must answer 2xx. A playlist (#EXTM3U) lasts the sum of its #EXTINF entries;
 * any other media lasts its byte length at a nominal 256 kbit/s (32768 bytes a second), at least
 * one second. The frame size reported is a nominal 640x360.</li>
 * <li>It then reports a log (url, remote_ip, http_code, request ids, pcs_error of an error body),
 * PREPARED and prepared, and plays: the position advances with real time until pause, and
 * resumes from there; seek moves it (clamped to the media) and reports seek completed.</li>
 * <li>At the end of the media it reports IDLE, completion and completion with 307; stop reports
 * IDLE, completion and completion with 0, later (posted), never inside the call.</li>
 * <li>A source it cannot open reports IDLE and an error: 301 no input file, -1004 an I/O failure,
 * or 1 with the HTTP status for an HTTP error.</li>
 * </ul>
 * Every report runs on the handler given to the constructor.
 */
public class PlaybackController {

    /** Player states as BVideoView reads them. */
    public enum PlayStatus {
        PLAYER_IDLE, PLAYER_PREPARED
    }

    /** Caching states of a network source. */
    public enum CacheStatus {
        CACHE_START, CACHE_END
    }

    /** What the engine reports to the view that owns it. */
    public interface PlayerEventListener {
        void onPlayStatusChanged(PlayStatus status, int whatMsg, int extra);

        void onCacheStatusChanged(CacheStatus status);

        void onCachingUpdate(int progress);

        void onPlayingBufferCache(int percent);

        void onNetworkSpeedUpdate(int speed);

        void onBackupFileFinish(int status);

        void onP2pUsed(int p2p);

        void onIntoPreload(int preload);

        void onGetKeyframe(String result);

        void onVideoTransState(int result);

        void onCropPreviewInit(int result);

        void onPreloadProgress(int progress);

        void onPreloadTimeout();

        void onPreloadLoopTimes(int times);

        void onLogReport(String log);

        void onReportVideoSutterLog(String log);

        void onSeekCompleted();

        boolean onError(int category, int code);

        void onPrePared();

        void onFirstFrameShow(String path);

        void onCompletion();

        void OnCompletionWithParam(int param);

        void onInfo(int category, int code);
    }

    static final int MEDIA_ERROR_UNKNOWN = 1;
    static final int MEDIA_ERROR_NO_INPUTFILE = 301;
    static final int MEDIA_ERROR_IO = -1004;
    /** Completion parameter at the end of the media. */
    static final int COMPLETION_END_OF_MEDIA = 307;
    static final double BYTES_PER_SECOND = 32768.0;
    static final int NOMINAL_WIDTH = 640;
    static final int NOMINAL_HEIGHT = 360;
    private static final int PLAYLIST_LIMIT = 1 << 20;

    private static volatile boolean p2pEnabled;
    private static volatile String libraryPath;
    private static volatile String filesPath;

    private final Context context;
    private final String sourcePath;
    private final Handler handler;
    private volatile PlayerEventListener listener;

    private boolean cacheEnabled;
    private int decodeMode;
    private boolean muted;
    private int volume = 100;
    private int playLoop = 1;
    private int scalingMode;
    private CyberPlayerSurface surface;

    /** Guards the clock fields below; the clock thread waits on it. */
    private final Object clock = new Object();
    private PlayStatus status = PlayStatus.PLAYER_IDLE;
    private boolean preparing;
    private boolean finished;
    private boolean released;
    private boolean playing;
    private double durationSeconds;
    private double basePosition;
    private long baseNanos;
    private double pendingSeek = -1;
    private String playingUrl;
    private String remoteIp;

    public PlaybackController(Context context, String ak, String sk, String path, Handler handler) {
        this.context = context;
        this.sourcePath = path;
        this.handler = handler;
    }

    /** Network sources, which show the caching spinner while opening. */
    public static boolean isStreamingSource(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase();
        return p.startsWith("http://") || p.startsWith("https://");
    }

    public static boolean isLiveSource(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase();
        return p.startsWith("rtmp://") || p.startsWith("rtsp://");
    }

    public static void setP2pEnabled(boolean enabled) {
        p2pEnabled = enabled;
    }

    public static void setLibraryPath(String path) {
        libraryPath = path;
    }

    public static void setFilesPath(String path) {
        filesPath = path;
    }

    public void setEventListener(PlayerEventListener eventListener) {
        listener = eventListener;
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public void setDecodeMode(int mode) {
        decodeMode = mode;
    }

    public void setMuted(boolean mute) {
        muted = mute;
    }

    public void setVolume(int value) {
        volume = value;
    }

    public void setPlayLoop(int loop) {
        playLoop = loop;
    }

    public void setScalingMode(int mode) {
        scalingMode = mode;
    }

    public void setSurface(CyberPlayerSurface target) {
        surface = target;
    }

    /** Opens the source on a background thread, then plays it. */
    public void prepare(final String path, CyberPlayerSurface target) {
        surface = target;
        synchronized (clock) {
            if (released || preparing || status != PlayStatus.PLAYER_IDLE || finished) {
                return;
            }
            preparing = true;
        }
        Thread opener = new Thread("PlaybackController open") {
            @Override
            public void run() {
                open(path);
            }
        };
        opener.setDaemon(true);
        opener.start();
    }

    private void open(String path) {
        Source source = probe(path);
        final boolean seeked;
        synchronized (clock) {
            seeked = pendingSeek > 0;
            preparing = false;
            if (released || finished) {
                return;
            }
            playingUrl = path;
            remoteIp = source.remoteIp;
            if (source.errorWhat != 0) {
                finished = true;
            } else {
                durationSeconds = source.duration;
                basePosition = pendingSeek > 0 ? Math.min(pendingSeek, durationSeconds) : 0;
                baseNanos = nanoTime();
                playing = true;
                status = PlayStatus.PLAYER_PREPARED;
            }
        }
        final String log = source.log;
        if (source.errorWhat != 0) {
            final int what = source.errorWhat;
            final int extra = source.errorExtra;
            post(new Runnable() {
                public void run() {
                    PlayerEventListener l = listener;
                    if (l == null) {
                        return;
                    }
                    l.onLogReport(log);
                    l.onPlayStatusChanged(PlayStatus.PLAYER_IDLE, what, extra);
                    l.onError(what, extra);
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                PlayerEventListener l = listener;
                if (l == null) {
                    return;
                }
                l.onLogReport(log);
                l.onPlayStatusChanged(PlayStatus.PLAYER_PREPARED, 0, 0);
                l.onPrePared();
                if (seeked) {
                    l.onSeekCompleted();
                }
            }
        });
        startClock();
    }

    /** Waits for the end of the media and reports it, unless stopped or released first. */
    private void startClock() {
        Thread clockThread = new Thread("PlaybackController clock") {
            @Override
            public void run() {
                synchronized (clock) {
                    while (!released && !finished) {
                        double left = durationSeconds - positionLocked();
                        if (playing && left <= 0) {
                            break;
                        }
                        try {
                            clock.wait(playing ? Math.max(1L, (long) Math.ceil(left * 1000)) : 0L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (released || finished) {
                        return;
                    }
                    basePosition = durationSeconds;
                    playing = false;
                    finished = true;
                    status = PlayStatus.PLAYER_IDLE;
                }
                reportCompletion(COMPLETION_END_OF_MEDIA);
            }
        };
        clockThread.setDaemon(true);
        clockThread.start();
    }

    private void reportCompletion(final int param) {
        post(new Runnable() {
            public void run() {
                PlayerEventListener l = listener;
                if (l == null) {
                    return;
                }
                l.onPlayStatusChanged(PlayStatus.PLAYER_IDLE, 0, 0);
                l.onCompletion();
                l.OnCompletionWithParam(param);
            }
        });
    }

    private void post(Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Real time in nanoseconds. Robolectric turns System.nanoTime() in this class into its
     * looper's clock, which the app's background sleeps push on, so playback would run ahead.
     */
    private static long nanoTime() {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1000000000L + now.getNano();
    }

    private double positionLocked() {
        double position = basePosition;
        if (playing) {
            position += (nanoTime() - baseNanos) / 1e9;
        }
        return Math.max(0, Math.min(position, durationSeconds));
    }

    public boolean isPlaying() {
        synchronized (clock) {
            return playing && !finished && status == PlayStatus.PLAYER_PREPARED;
        }
    }

    /** Seconds. */
    public double getPosition() {
        synchronized (clock) {
            return status == PlayStatus.PLAYER_PREPARED || finished ? positionLocked() : 0;
        }
    }

    /** Seconds; 0 until prepared. */
    public double getDuration() {
        synchronized (clock) {
            return durationSeconds;
        }
    }

    /** Type 0 is the media's duration; the stand-in knows no other. */
    public double getDuration(int type) {
        return type == 0 ? getDuration() : 0;
    }

    public void pause() {
        synchronized (clock) {
            if (playing && !finished && status == PlayStatus.PLAYER_PREPARED) {
                basePosition = positionLocked();
                playing = false;
                clock.notifyAll();
            }
        }
    }

    public void resume() {
        synchronized (clock) {
            if (!playing && !finished && status == PlayStatus.PLAYER_PREPARED) {
                baseNanos = nanoTime();
                playing = true;
                clock.notifyAll();
            }
        }
    }

    /** Seconds. Before prepared the target is where playback will start. */
    public void seek(double seconds) {
        synchronized (clock) {
            if (finished || released) {
                return;
            }
            if (status != PlayStatus.PLAYER_PREPARED) {
                pendingSeek = seconds;
                return;
            }
            basePosition = Math.max(0, Math.min(seconds, durationSeconds));
            baseNanos = nanoTime();
            clock.notifyAll();
        }
        post(new Runnable() {
            public void run() {
                PlayerEventListener l = listener;
                if (l != null) {
                    l.onSeekCompleted();
                }
            }
        });
    }

    /** Stops playback; IDLE and the completions follow later, on the handler. */
    public void stop() {
        synchronized (clock) {
            if (released || finished) {
                return;
            }
            basePosition = positionLocked();
            playing = false;
            finished = true;
            status = PlayStatus.PLAYER_IDLE;
            clock.notifyAll();
        }
        reportCompletion(0);
    }

    /** Drops the controller without further reports. */
    public void release() {
        synchronized (clock) {
            released = true;
            playing = false;
            status = PlayStatus.PLAYER_IDLE;
            clock.notifyAll();
        }
        listener = null;
    }

    public String getNativeVersion() {
        return VersionManager.getInstance().getCurrentVersion();
    }

    public String getPlayingUrl() {
        synchronized (clock) {
            return playingUrl;
        }
    }

    public String getRemoteIp() {
        synchronized (clock) {
            return remoteIp;
        }
    }

    /** Blocks served from a local cache; the stand-in caches nothing. */
    public int getLocalHitCount() {
        return 0;
    }

    public String getPreloadToken() {
        return null;
    }

    public void stopLoading() {
    }

    public int getVideoWidth() {
        return isPrepared() ? NOMINAL_WIDTH : 0;
    }

    public int getVideoHeight() {
        return isPrepared() ? NOMINAL_HEIGHT : 0;
    }

    private boolean isPrepared() {
        synchronized (clock) {
            return status == PlayStatus.PLAYER_PREPARED;
        }
    }

    /** Bytes buffered ahead: the nominal rate times the time left. */
    public int getBufSize() {
        synchronized (clock) {
            return (int) ((durationSeconds - positionLocked()) * BYTES_PER_SECOND);
        }
    }

    /** The whole source counts as buffered once open. */
    public int getBufPercent() {
        return isPrepared() ? 100 : 0;
    }

    public int getConsumedByteSpeed() {
        return isPlaying() ? (int) BYTES_PER_SECOND : 0;
    }

    /** No frames are decoded, so there is nothing to snapshot. */
    public Bitmap takeSnapshot() {
        return null;
    }

    /** -1: the stand-in loads no subtitle files. */
    public int openSubtitleFile(String path) {
        return -1;
    }

    public void setSubtitleVisible(int visible) {
    }

    public void setSubtitleColor(int color) {
    }

    public void setSubtitleFontScale(int scale) {
    }

    public void setSubtitleAlign(int align) {
    }

    public void setSubtitleSyncOffset(int offset) {
    }

    public void clearMockCache() {
    }

    public void preview(int begin, int end) {
    }

    public void requestKeyframes(int begin, int count) {
    }

    // ---- opening a source ----

    /** The outcome of opening a source. */
    private static final class Source {
        double duration;
        int errorWhat;
        int errorExtra;
        String remoteIp;
        String log;
    }

    private static Source probe(String path) {
        Source s = new Source();
        StringBuilder log = new StringBuilder(path == null ? "" : path).append("\r\n");
        if (path == null || path.length() == 0) {
            s.errorWhat = MEDIA_ERROR_NO_INPUTFILE;
        } else if (isStreamingSource(path)) {
            probeUrl(path, s, log);
        } else {
            probeFile(path.startsWith("file://") ? Uri.parse(path).getPath() : path, s);
        }
        s.log = log.toString();
        return s;
    }

    private static void probeFile(String path, Source s) {
        File file = new File(path);
        if (!file.isFile()) {
            s.errorWhat = MEDIA_ERROR_NO_INPUTFILE;
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                byte[] head = readUpTo(in, PLAYLIST_LIMIT);
                s.duration = isPlaylist(head) ? playlistSeconds(head) : file.length() / BYTES_PER_SECOND;
            } finally {
                in.close();
            }
            s.duration = Math.max(1, s.duration);
        } catch (IOException e) {
            s.errorWhat = MEDIA_ERROR_IO;
        }
    }

    private static void probeUrl(String url, Source s, StringBuilder log) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            s.remoteIp = InetAddress.getByName(u.getHost()).getHostAddress();
            log.append("remote_ip:").append(s.remoteIp).append("\r\n");
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            String userAgent = coreSetting("mUserAgent");
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            String header = coreSetting("mHttpHeader");
            if (header != null) {
                for (String line : header.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        conn.addRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            int code = conn.getResponseCode();
            log.append("http_code:").append(code).append("\r\n");
            appendHeader(log, conn, "x-pcs-request-id");
            appendHeader(log, conn, "x-bs-request-id");
            if (code / 100 != 2) {
                s.errorWhat = MEDIA_ERROR_UNKNOWN;
                s.errorExtra = code;
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    int pcsError = errorCode(readUpTo(err, 8192));
                    if (pcsError != 0) {
                        log.append("pcs_error:").append(pcsError).append("\r\n");
                    }
                }
                return;
            }
            String type = conn.getContentType();
            boolean playlist = type != null && type.toLowerCase().contains("mpegurl");
            if (playlist) {
                s.duration = playlistSeconds(readUpTo(conn.getInputStream(), PLAYLIST_LIMIT));
            } else {
                byte[] head = readUpTo(conn.getInputStream(), 7);
                if (isPlaylist(head)) {
                    s.duration = playlistSeconds(concat(head, readUpTo(conn.getInputStream(), PLAYLIST_LIMIT)));
                } else {
                    s.duration = mediaLength(conn) / BYTES_PER_SECOND;
                }
            }
            s.duration = Math.max(1, s.duration);
        } catch (IOException e) {
            s.errorWhat = MEDIA_ERROR_IO;
            log.append("net_error:").append(e.getClass().getSimpleName()).append("\r\n");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads a private setting of CyberPlayerCore, as its native layer would. */
    private static String coreSetting(String name) {
        try {
            Field f = CyberPlayerCore.class.getDeclaredField(name);
            f.setAccessible(true);
            Object value = f.get(null);
            return value == null ? null : value.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void appendHeader(StringBuilder log, HttpURLConnection conn, String name) {
        String value = conn.getHeaderField(name);
        if (value != null) {
            log.append(name).append(':').append(value).append("\r\n");
        }
    }

    private static long mediaLength(HttpURLConnection conn) {
        String range = conn.getHeaderField("Content-Range");
        if (range != null && range.lastIndexOf('/') >= 0) {
            try {
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException e) {
                // fall back to the length of this reply
            }
        }
        return Math.max(0, conn.getContentLengthLong());
    }

    private static int errorCode(byte[] body) {
        try {
            JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
            return o.optInt("error_code", o.optInt("errno", 0));
        } catch (JSONException e) {
            return 0;
        }
    }

    private static boolean isPlaylist(byte[] head) {
        return new String(head, 0, Math.min(head.length, 7), StandardCharsets.ISO_8859_1).equals("#EXTM3U");
    }

    /** The sum of the #EXTINF durations. */
    private static double playlistSeconds(byte[] playlist) {
        double seconds = 0;
        for (String line : new String(playlist, StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
                } catch (NumberFormatException e) {
                    Logger.warn("PlaybackController", "bad playlist entry " + line);
                }
            }
        }
        return seconds;
    }

    private static byte[] readUpTo(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[Math.min(8192, limit)];
        while (out.size() < limit) {
            int n = in.read(buf, 0, Math.min(buf.length, limit - out.size()));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
