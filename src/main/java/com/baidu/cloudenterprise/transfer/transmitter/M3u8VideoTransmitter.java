/*
 * Downloads a segmented video described by a remote playlist and resumes it across runs, keeping
 * its position in a key-value config file under the base directory. Each round of transmit()
 * fetches the playlist into filePath if it is absent. It parses the playlist into a main group
 * (m3u8Info) and discontinuity groups, checks that the playlist is complete and unchanged, sizes
 * the job, restores saved progress and checks free space. It then either streams every segment
 * into one file or downloads grouped segments into numbered files while writing a local playlist.
 * Retry-family exceptions are caught inside the loop and lead to a pause and another round.
 * StopRequestException and SecurityException end the task and report a failure status.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.StokenHelper;
import com.baidu.cloudenterprise.kernel.debug.LogConfig;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.kernel.encode.Md5Util;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.kernel.net.UrlBuilder;
import com.baidu.cloudenterprise.statistics.monitor.DefaultStatsMonitor;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.transmitter.config.PlayPathStore;
import com.baidu.cloudenterprise.transfer.transmitter.constant.TransmitErrorMessages;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.Retry;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.RetryDownloadM3u8;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.RetryDownloadSmoothVideo;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.StopRequestException;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsing methods fill playlistLines, m3u8Info, discontinuities and segmentRanges. The writing
 * methods read them back while moving blockPoint, filePoint and piecePoint forward. The record*
 * fields hold the positions saved by an earlier run and decide which work is skipped.
 */
public class M3u8VideoTransmitter extends OffsetTrackingTransmitter {

    private static final String TIME_SUFFIX = "";
    private static final String RECORD_BLOCK = "m3u8file_block_point";
    private static final String RECORD_FILE = "m3u8file_file_point";
    private static final String RECORD_PIECE = "m3u8file_piece_point";
    private static final String RECORD_OFFSET = "m3u8file_offset_point";
    private static final String RECORD_FILE_SIZE = "m3u8file_download_file_size";
    private static final String SMOOTH_PLAY_PATH = "smooth_video_playpath";
    private static final String SMOOTH_VIDEO_DURATION = "smooth_video_duration";
    private static final String SMOOTH_VIDEO_OLDFILENAME = "smooth_video_oldfilename";
    private static final String SMOOTH_VIDEO_MD5 = "";
    private static final String CONFIG_FILE = "config";
    /**
     * Stored in the extra_info_num column while the playlist is still incomplete, and replaced
     * with 0 once #EXT-X-ENDLIST appears.
     */
    private static final int PROGRESS_ITEM_SIZE = 5;
    /**
     * Upper bound for both errorCount and smoothRetryCount; the transmit loop runs only while both
     * are at or below it.
     */
    private static final int MAX_RETRY_COUNT = 5;
    private static final int STATE_FETCHING = 1;
    private static final int STATE_FETCHED = 2;
    /**
     * Header lines that parsePlaylist keeps from the top of the playlist; writePlaylistHeader
     * copies them into the local playlist.
     */
    private final ArrayList<String> playlistLines = new ArrayList<String>();
    /**
     * Main group: the segments that follow #EXT-X-CYBERTRANDURATION. Its urls list starts with
     * that tag line, which writeM3u8Segments copies out first.
     */
    private final TransmitTaskInfo m3u8Info = new TransmitTaskInfo(this);
    /**
     * One FileEntry per #EXT-X-DISCONTINUITY, in playlist order; block N of the saved progress
     * refers to the Nth entry.
     */
    private final ArrayList<FileEntry> discontinuities = new ArrayList<FileEntry>();
    /**
     * File name and range=... value from each segment URL; verifyPlaylist hashes these to detect a
     * changed playlist.
     */
    private final ArrayList<NamedValue> segmentRanges = new ArrayList<NamedValue>();

    private String tempFilePath;
    private String filePath;
    private String sourceUrl;
    private String baseDir;
    private long totalSize;
    /**
     * Live position of the current round: block is the group, file is the numbered output file
     * within the group, piece is the segment within that file.
     */
    private int blockPoint = 0, filePoint = 0, piecePoint = 0;
    private long offsetPoint = 0;
    /**
     * Positions loaded from the config by loadProgress; every position at or below them is treated
     * as already downloaded.
     */
    private int recordBlockPoint = 0, recordFilePoint = 0, recordPiecePoint = 0;
    private long recordOffsetPoint = 0;

    /**
     * Set by checkVideoResponse on a connection failure or an HTTP 400, 403 or 404. verifyPlaylist
     * consumes it to decide whether to wipe the directory.
     */
    private boolean hasFatalError = false;
    /**
     * Counts RetryDownloadSmoothVideo rounds in a row; downloadPieces resets it to 0 after each
     * piece that succeeds.
     */
    int smoothRetryCount = 0;

    private PlayPathStore progressStore;
    private ContentResolver contentResolver;
    private Uri downloadUri;
    private long smoothDuration;
    private String oldFileName;

    /**
     * 0 at the start of each transmit call, STATE_FETCHING while the playlist lacks
     * #EXT-X-ENDLIST, and STATE_FETCHED once it has one.
     */
    private int m3u8State;
    private String cookieSource;
    private String cookieKey;
    private StokenHelper cookieHelper;


    public M3u8VideoTransmitter(int id, String source, String base, TransmitConfig tc, long duration,
                                String fileName, ContentResolver contentResolver,
                                Uri downloadUri, String cookieSource, String cookieKey) {
        super(id, tc);
        // The playlist file name is derived from the base path, so the same base directory always
        // maps to the same cached playlist.
        String md5 = FileNameUtil.toFileName(base);

        baseDir = base + "/";
        sourceUrl = source;
        filePath = baseDir + md5 + TIME_SUFFIX;
        tempFilePath = baseDir + md5 + TIME_SUFFIX;
        // If the config file already exists, an earlier run has stored the duration and file name,
        // and those values win over the arguments passed in.
        boolean isConfigExists = false;
        try {
            // Any failure while probing is ignored and counts as "no config", so the values passed
            // in are saved.
            isConfigExists = new File(baseDir + CONFIG_FILE).exists();
        } catch (Exception ignored) {
        }
        progressStore = new PlayPathStore(baseDir + CONFIG_FILE);
        if (isConfigExists) {
            loadSmoothInfo();
        } else {
            smoothDuration = duration;
            oldFileName = FileUtils.getFileName(fileName);
            saveSmoothInfo();
        }
        this.contentResolver = contentResolver;
        this.downloadUri = downloadUri;
        this.cookieSource = cookieSource;
        this.cookieKey = cookieKey;
        cookieHelper = new StokenHelper(this.cookieSource);
    }

    /**
     * Used when the config file is expected to exist already: duration and file name always come
     * from loadSmoothInfo, never from arguments.
     */
    public M3u8VideoTransmitter(int id, String source, String base, TransmitConfig tc,
                                ContentResolver contentResolver,
                                Uri downloadUri, String cookieSource, String cookieKey) {
        super(id, tc);
        String md5 = FileNameUtil.toFileName(base);

        baseDir = base + "/";
        sourceUrl = source;
        filePath = baseDir + md5 + TIME_SUFFIX;
        tempFilePath = baseDir + md5 + TIME_SUFFIX;
        progressStore = new PlayPathStore(baseDir + CONFIG_FILE);
        this.contentResolver = contentResolver;
        this.downloadUri = downloadUri;
        loadSmoothInfo();

        this.cookieSource = cookieSource;
        this.cookieKey = cookieKey;
        cookieHelper = new StokenHelper(this.cookieSource);
    }

    @Override
    public void restart() {
        // Every call starts a new thread, so calling it twice runs two tasks at once for this
        // transmitter.
        Thread t = new Thread(new ThreadPriorityTask(this));
        t.start();
    }

    @Override
    public void execute() {
        cancelled = true;
    }

    @Override
    public void reset() {
        cancelled = false;
    }

    @Override
    protected void transmit(TransmitBlock dd) {
        // Reset on each call so a fresh run treats the playlist as not yet confirmed complete and
        // parsePlaylist can mark it fetched again.
        m3u8State = 0;
        try {
            // Every successful round ends with break. A failed round is handled by one of the
            // catch blocks, which either pause and allow another round or throw
            // StopRequestException out to the outer handler.
            while (errorCount <= MAX_RETRY_COUNT && smoothRetryCount <= MAX_RETRY_COUNT) {
                try {
                    // A playlist cached by an earlier round or run is reused; the retry handlers
                    // delete it when a fresh copy is needed.
                    if (!filePathExists()) {
                        fetchSegment();
                    }

                    parsePlaylist();

                    // Throws RetryDownloadM3u8 when the parsed playlist had no #EXT-X-ENDLIST. So
                    // the steps below run only on a complete playlist.
                    updateProgressRecord();

                    verifyPlaylist();

                    updateTotalSize();

                    loadProgress();

                    checkStorage();

                    // When no discontinuity groups exist, the whole download happens inside
                    // handleSingleGroup and no local playlist is written.
                    if (handleSingleGroup()) {
                        break;
                    }

                    // The following steps must run in this order because each appends to the same
                    // local playlist: header, main group, discontinuity groups, then the end tag.
                    File output = prepareTempFile();

                    writePlaylistHeader(output);

                    writeM3u8Segments(output);

                    writeDiscontinuitySegments(output);

                    writeEndList(output);
                    break;
                } catch (Retry exp) {
                    onRetry(exp);
                } catch (RetryDownloadM3u8 exp) {
                    // No counter is incremented on this path, so refetching an incomplete playlist
                    // is not limited by MAX_RETRY_COUNT.
                    waitForM3u8Retry();
                } catch (RetryDownloadSmoothVideo e) {
                    handleSmoothRetry(e);
                } catch (IOException e) {
                    waitForRetry();
                } finally {
                    // Runs after every round, successful or not, so each round starts its rate
                    // measurement from zero.
                    finishRound();
                }
            }

            // Once the content is fully downloaded, the cached remote playlist and the saved
            // positions are removed, and only the final play path stays in the config.
            deleteTempFile();
            clearProgress();
            finalizePlayPath();
        } catch (StopRequestException e) {
            // Status 104 and any stop that follows a cancellation end quietly. If the network is
            // gone, the failure is reported as 102, the code checkNetwork uses for "no network",
            // whatever status the exception carried.
            if (!cancelled && e.statusCode != 104) {
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    if (config.getStatusCallback() != null) {
                        config.getStatusCallback().onFailed(102);
                    }
                } else if (config.getStatusCallback() != null) {
                    config.getStatusCallback().onFailed(e.statusCode);
                }
            }
            return;
        } catch (SecurityException e) {
            if (!cancelled && config.getStatusCallback() != null) {
                config.getStatusCallback().onFailed(105);
            }
            return;
        }

        if (config.getStatusCallback() != null) {
            config.getStatusCallback().onCompleted(null);
        }
    }

    /**
     * endPosition holds the bytes already written, restored by loadProgress. Only the rest must
     * fit: with totalSize 50,000,000 and endPosition 20,000,000, 30,000,000 bytes must be free.
     */
    public void checkStorage() throws StopRequestException {
        if (endPosition < 0) {
            endPosition = 0;
        }
        long needSpace = totalSize - endPosition;
        if (needSpace > 0 && !hasEnoughSpace(needSpace)) {
            throw new StopRequestException(1000, TransmitErrorMessages.getMessage(1000));
        }
    }

    private boolean hasEnoughSpace(long needSpace) {
        String storagePath = baseDir;
        StorageDevice storageDevice = StorageDevice.getInstance(BaseApplication.getContext());
        // The free space is read from whichever volume, external or internal, holds the base
        // directory.
        if (storageDevice.isInExternalStorage(storagePath)) {
            return DeviceStateChecker.hasEnough(needSpace, storageDevice.getExternalAvailable());
        } else {
            return DeviceStateChecker.hasEnough(needSpace, storageDevice.getInternalAvailable());
        }
    }

    private void deleteTempFile() {
        // Removes the cached remote playlist, not the downloaded segments.
        FileUtils.deleteFile(filePath);
    }

    /**
     * Saves the playlist body to filePath. On any failure the streams and connection are closed in
     * finally, so a failed fetch leaves no open handles.
     */
    private void fetchSegment() throws Retry, RetryDownloadM3u8, StopRequestException, IOException {
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        BufferedInputStream in = null;

        try {
            // Network checks run before anything is opened, so a StopRequestException here leaves
            // the old file untouched.
            checkNetwork();

            out = openOutputFile();

            conn = createConnection(sourceUrl);

            checkM3u8Response(conn);

            checkRateHeader(conn);

            in = openInputStream(conn);

            writeStream(out, in);

        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private boolean filePathExists() {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * Bytes come from each segment's offset, set from the URL's len= value, and duration units
     * come from its index, set from #EXTINF. Example: main-group lengths 1000 and 2000 plus one
     * discontinuity group of 500 give totalSize 3500.
     */
    private void updateTotalSize() throws Retry {
        long duration = 0, temp = 0;
        int tempBlock = 0;
        totalSize = 0;
        for (SegmentInfo seg : m3u8Info.segments) {
            temp += seg.offset;
            tempBlock += seg.index;
        }
        m3u8Info.startPosition = temp;
        m3u8Info.blockCount = tempBlock;
        for (FileEntry fi : discontinuities) {
            temp = 0;
            tempBlock = 0;
            for (SegmentInfo seg : fi.segments) {
                temp += seg.offset;
                tempBlock += seg.index;
            }
            fi.fileSize = temp;
            fi.blockCount = tempBlock;
            duration += temp;
        }

        totalSize = m3u8Info.startPosition + duration;
        // A playlist whose URLs carry no len= values sums to zero, and that is treated as a bad
        // playlist to retry.
        if (totalSize == 0) {
            throw new Retry();
        }
        ContentValues values = new ContentValues(1);
        values.put("size", totalSize);
        // The task row is picked by taskId; observers of the tasks URI are notified only when a
        // row actually changed.
        int count = contentResolver.update(downloadUri, values, "", new String[]{String.valueOf(taskId)});
        if (count > 0) {
            contentResolver.notifyChange(DownloadContract.DownloadTasks.tasksUri, null, false);
        }
    }

    /**
     * Copies in 10 KB chunks until end of stream. On cancellation the partly written playlist is
     * deleted, so the next run fetches it again instead of parsing a truncated file.
     */
    private void writeStream(RandomAccessFile out, BufferedInputStream in) throws StopRequestException, IOException {
        byte mBuffer[] = new byte[10240];

        while (!cancelled && in != null) {
            int bytesRead = in.read(mBuffer);
            if (bytesRead != -1) {
                out.write(mBuffer, 0, bytesRead);
            } else {
                break;
            }
        }
        if (cancelled) {
            FileUtils.deleteFile(filePath);
            throw new StopRequestException();
        }
    }

    /**
     * Unlike other connection failures, this one becomes a StopRequestException and ends the task
     * rather than starting another round.
     */
    private BufferedInputStream openInputStream(HttpURLConnection conn) throws StopRequestException {
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(conn.getInputStream());
        } catch (IOException e) {
            e.getMessage();
            throw new StopRequestException(10002, e.getMessage(), e);
        }
        return in;
    }

    /**
     * Adds fixed query parameters, then a signature and the network type. Example: "...?a=1"
     * becomes "...?a=1&esl=1&isplayer=0" before signing; a URL already ending in "&" gets no
     * second "&".
     */
    private HttpURLConnection createConnection(String url) throws Retry {
        HttpURLConnection conn = null;

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        urlBuilder.append(url.endsWith("&") ? "" : "&");
        urlBuilder.append("esl=1&isplayer=0");

        url = UrlBuilder.appendSignature(urlBuilder.toString(), cookieSource, cookieKey);
        url = UrlBuilder.appendNetworkType(BaseApplication.getContext(), url);

        // Redirects are followed, and connect and read each time out after 20 seconds; any setup
        // failure becomes a plain Retry that onRetry counts.
        try {
            conn = (HttpURLConnection) toUrl(url).openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            setRequestHeaders(conn);
        } catch (ProtocolException e) {
            e.getMessage();
            throw new Retry();
        } catch (IOException e) {
            e.getMessage();
            throw new Retry();
        }

        return conn;
    }

    private void checkRateHeader(HttpURLConnection conn) {
        if (LogConfig.isEnabled()) {
            logHeaders(conn);
        }
        // When the server sends this header, its value is parsed as a long and handed to the
        // configured rate limiter.
        String rate = conn.getHeaderField("");
        if (!TextUtils.isEmpty(rate)) {
            IRateLimiter limiter = config.getRateLimiter();
            if (limiter != null) {
                limiter.setRate(Long.parseLong(rate));
            }
        }
    }

    private void logHeaders(HttpURLConnection conn) {
        if (conn.getHeaderFields() != null) {
            Set<Map.Entry<String, List<String>>> headers = conn.getHeaderFields().entrySet();

            if (headers != null) {
                Iterator<Map.Entry<String, List<String>>> it = headers.iterator();

                while (it.hasNext()) {
                    it.next();
                }
            }
        }
    }

    private void setRequestHeaders(HttpURLConnection conn) {
        conn.setRequestProperty("Content-Transfer-Encoding", "binary");

        // The cookie starts from cookieSource, and StokenHelper appends its panpsc and stoken
        // parts in that order.
        String cookie = "" + cookieSource;
        cookie = cookieHelper.appendPanpsc(cookie);
        cookie = cookieHelper.appendStoken(cookie);
        conn.setRequestProperty("Cookie", cookie);

        conn.setRequestProperty("User-Agent", RequestCommonParams.getUserAgentParam());
    }

    /**
     * Any earlier copy of the playlist is deleted so the fetch always writes a complete file from
     * offset 0, never appending to stale data.
     */
    private RandomAccessFile openOutputFile() throws Retry {
        if (!new File(filePath).exists()) {
            File storageDir = new File(FileUtils.getParentPath(filePath));
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        } else {
            FileUtils.deleteFile(filePath);
        }
        RandomAccessFile out;
        try {
            out = new RandomAccessFile(filePath, "");
            out.seek(0L);
        } catch (FileNotFoundException e) {
            e.getMessage();
            throw new Retry(1001, TransmitErrorMessages.getMessage(1001));
        } catch (IOException e) {
            e.getMessage();
            throw new Retry(1001, TransmitErrorMessages.getMessage(1001));
        }

        return out;
    }

    /**
     * Checks run in a fixed order and the first match wins: no network gives 102, a mobile network
     * while config.isProgressEnabled() gives 101, and a blocked network gives 103.
     */
    private void checkNetwork() throws StopRequestException {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
            throw new StopRequestException(102, TransmitErrorMessages.getMessage(102));
        }
        if (config.isProgressEnabled() && NetworkStateHelper.isMobileNetwork()) {
            throw new StopRequestException(101, TransmitErrorMessages.getMessage(101));
        }
        if (isNetworkBlocked()) {
            throw new StopRequestException(103, TransmitErrorMessages.getMessage(103));
        }
    }

    @Override
    public void onPauseChanged(boolean pause) {
        this.cancelled = true;
    }

    @Override
    protected void onRetry(Retry exp) throws StopRequestException {
        // A Retry with error code 1003 returns at once, without a pause or a count, so the next
        // round starts immediately.
        if (exp.errorCode != 1003) {
            // Up to five counted retries, each after a 5 second pause. After that the task stops,
            // unless config.isProgressEnabled(), in which case checkNetworkRetry decides.
            if (errorCount < MAX_RETRY_COUNT) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    throw new StopRequestException(10002, "InterruptedException", e);
                }
                errorCount++;
            } else {
                if (!config.isProgressEnabled()) {
                    throw new StopRequestException();
                }
                checkNetworkRetry();
            }
        }
    }

    /**
     * Used for IOException during a round: five pauses of 5 seconds, then the task stops.
     */
    protected void waitForRetry() throws StopRequestException {
        if (errorCount < MAX_RETRY_COUNT) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                throw new StopRequestException(10002, "InterruptedException", e);
            }
            errorCount++;
        } else {
            throw new StopRequestException();
        }

    }

    protected void waitForM3u8Retry() throws StopRequestException {
        try {
            Thread.sleep(5000L);
            // Deleting the cached playlist makes the next round download and parse it again.
            FileUtils.deleteFile(filePath);
        } catch (InterruptedException e) {
            throw new StopRequestException(10002, "InterruptedException", e);
        }
    }

    /**
     * On each retry the playlist is deleted, so the next round re-fetches and re-parses it. After
     * five retries in a row the task stops with the error code carried by the exception.
     */
    protected void handleSmoothRetry(RetryDownloadSmoothVideo e) throws StopRequestException {
        if (smoothRetryCount < MAX_RETRY_COUNT) {
            try {
                Thread.sleep(5000L);
                smoothRetryCount++;
                FileUtils.deleteFile(filePath);
            } catch (InterruptedException e1) {
                throw new StopRequestException(10002, "InterruptedException", e1);
            }

        } else {
            throw new StopRequestException(e.errorCode, null);
        }
    }


    private URL toUrl(String url) throws Retry {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new Retry();
        }
    }

    /**
     * Copies one segment while keeping a rate limit. In the LIMITED state nothing is read or
     * written. In LIMITED_READ only one byte is read per pass. In UNLIMITED full 10 KB chunks are
     * used.
     */
    private void writeWithRateLimit(RandomAccessFile out, BufferedInputStream in) throws StopRequestException, IOException {
        int bytesRead = 0;
        long intervalTime;
        byte mBuffer[] = new byte[10240];
        long time = System.currentTimeMillis();
        long deltaSizeSum = 0;

        byte[] alternateBuffer = new byte[1];

        IRateLimiter.State isInLimited = IRateLimiter.State.UNLIMITED;
        while (!cancelled && in != null) {
            // While LIMITED, the loop skips reading and only re-checks the clock, so the bytes
            // from the last read are never written twice.
            if (IRateLimiter.State.LIMITED != isInLimited) {
                bytesRead = in.read(IRateLimiter.State.LIMITED_READ == isInLimited ? alternateBuffer : mBuffer);
                if (bytesRead == -1) {
                    break;
                }
            }

            if (isNetworkBlocked()) {
                throw new StopRequestException(103, TransmitErrorMessages.getMessage(103));
            }

            if (IRateLimiter.State.LIMITED != isInLimited) {
                out.write(IRateLimiter.State.LIMITED_READ == isInLimited ? alternateBuffer : mBuffer, 0, bytesRead);
                deltaSizeSum += bytesRead;
            }

            long currentTime = System.currentTimeMillis();
            intervalTime = currentTime - time;
            // Progress and limiter decisions are made at most once per 500 ms window, using the
            // bytes copied since the last report.
            if (intervalTime > 500L) {

                // If the recorded position has passed the total size, it is clamped to totalSize
                // and the bytes of this window are dropped without reporting them.
                if (endPosition > totalSize) {
                    endPosition = totalSize;
                    deltaSizeSum = 0;
                    continue;
                }

                long rate = -1L;
                if (config.hasRateCalculator()) {
                    rate = config.getRateCalculator().calculateRate(deltaSizeSum, intervalTime);
                    if (config.getRateLimiter() != null) {
                        // The limiter turns the instant rate into the state used by the next
                        // passes. The reported rate is then replaced by the average over the whole
                        // window.
                        isInLimited = config.getRateLimiter().acquire(rate);
                    }
                    currentTime = System.currentTimeMillis();
                    rate = config.getRateCalculator().getAverageRate(currentTime - time);

                    // The calculator and the window start reset only when unlimited, so while
                    // limited the window keeps growing from the same start time.
                    if ((IRateLimiter.State.UNLIMITED == isInLimited)) {
                        config.getRateCalculator().reset();
                    }

                }

                onProgress(deltaSizeSum, rate);
                deltaSizeSum = 0;
                if (IRateLimiter.State.UNLIMITED == isInLimited) {
                    time = currentTime;
                }
            }
        }
        // Bytes copied after the last report are still reported, with rate -1, so progress is not
        // lost at the end of a segment.
        if (deltaSizeSum > 0) {
            onProgress(deltaSizeSum, -1L);
        }
        if (cancelled) {
            throw new StopRequestException();
        }
    }


    /**
     * Validates the playlist response. Any failure deletes the cached playlist before throwing,
     * except error code 31341, which throws RetryDownloadM3u8, and waitForM3u8Retry deletes the
     * file in that case.
     */
    private void checkM3u8Response(HttpURLConnection conn) throws Retry, RetryDownloadM3u8 {
        int responseCode;
        try {
            responseCode = conn.getResponseCode();
        } catch (NullPointerException e) {
            e.getMessage();
            FileUtils.deleteFile(filePath);
            throw new Retry();
        } catch (IndexOutOfBoundsException e) {
            e.getMessage();
            FileUtils.deleteFile(filePath);
            throw new Retry();
        } catch (IOException e) {
            e.getMessage();
            FileUtils.deleteFile(filePath);
            throw new Retry();
        }

        if (responseCode != 200 && responseCode != 206) {
            String errMsg;
            try {
                if (conn.getErrorStream() == null) {
                    FileUtils.deleteFile(filePath);
                    throw new Retry();
                } else {
                    errMsg = TransmitUtil.readStream(conn.getErrorStream());
                }

            } catch (IOException e) {
                e.getMessage();
                FileUtils.deleteFile(filePath);
                throw new Retry();
            }
            // The error body is read in full and parsed for a numeric error code, which selects
            // the kind of retry below.
            int errorCode = TransmitUtil.parseErrorCode(errMsg);

            if (errorCode == 31341) {
                throw new RetryDownloadM3u8();
            } else {
                FileUtils.deleteFile(filePath);
                throw new Retry();
            }

        }
    }

    /**
     * Validates a segment response. Every failure throws RetryDownloadSmoothVideo, which
     * handleSmoothRetry counts. Failures that could not read a status also set hasFatalError.
     */
    private void checkVideoResponse(HttpURLConnection conn, String fileUrl) throws RetryDownloadSmoothVideo {
        int responseCode;
        try {
            responseCode = conn.getResponseCode();
            conn.getResponseMessage();
        } catch (NullPointerException e) {
            e.getMessage();
            hasFatalError = true;
            throw new RetryDownloadSmoothVideo();
        } catch (IndexOutOfBoundsException e) {
            e.getMessage();
            hasFatalError = true;
            throw new RetryDownloadSmoothVideo();
        } catch (IOException e) {
            e.getMessage();
            hasFatalError = true;
            throw new RetryDownloadSmoothVideo();
        }

        if (responseCode != 200 && responseCode != 206) {
            String errMsg;
            try {
                if (conn.getErrorStream() == null) {
                    throw new RetryDownloadSmoothVideo();
                } else {
                    errMsg = TransmitUtil.readStream(conn.getErrorStream());
                }

            } catch (IOException e) {
                e.getMessage();
                throw new RetryDownloadSmoothVideo();
            }
            int errorCode = TransmitUtil.parseErrorCode(errMsg);

            // Only these client errors set hasFatalError; other non-success codes just retry.
            if (responseCode == 403 || responseCode == 404 || responseCode == 400) {
                hasFatalError = true;

            }
            // One JSON record with the HTTP code, the parsed error code, the body, the URL, the
            // host and both request-id headers is sent to the stats monitor before throwing.
            JSONArray array = new JSONArray();
            try {
                JSONObject object = new JSONObject();
                object.put("http_error_code", responseCode);
                object.put("pcs_error_code", errorCode);
                object.put("pcs_error_msg", errMsg);
                object.put("file_url", fileUrl);
                object.put("remote_ip", conn.getURL().getHost());
                object.put("x-pcs-request-id", conn.getHeaderField("x-pcs-request-id"));
                object.put("x-bs-request-id", conn.getHeaderField("x-bs-request-id"));
                array.put(object);
            } catch (JSONException e) {
            }

            DefaultStatsMonitor monitor = new DefaultStatsMonitor();
            monitor.report("base_stats_points", array.toString(), "m3u8_video_download");

            throw new RetryDownloadSmoothVideo(errorCode);

        }
    }

    protected void checkRequestIds(HttpURLConnection conn) throws StopRequestException {
        String requestId = conn.getHeaderField("x-pcs-request-id");
        String requestIdBs = conn.getHeaderField("x-bs-request-id");
        // A response with neither request-id header is treated as a network problem: it stops the
        // task unless config.isProgressEnabled(), in which case checkNetworkRetry handles it.
        if (TextUtils.isEmpty(requestId) && TextUtils.isEmpty(requestIdBs)) {
            if (!config.isProgressEnabled()) {
                throw new StopRequestException(10002, "Network not available");
            }
            checkNetworkRetry();
        }
    }

    private void verifyPlaylist() throws Retry {
        String oldMd5 = progressStore.getString(SMOOTH_VIDEO_MD5, (String) null);

        StringBuffer buffer = new StringBuffer();
        for (NamedValue nv : segmentRanges) {
            buffer.append(nv.key + "-" + nv.value + ";");
        }

        String newMd5 = Md5Util.md5Hex(buffer.toString(), false);

        if (oldMd5 == null) {
            if (!TextUtils.isEmpty(newMd5)) {
                progressStore.putString(SMOOTH_VIDEO_MD5, newMd5);
                progressStore.commit();
            }
        } else if (!oldMd5.equalsIgnoreCase(newMd5)) {
            if (!TextUtils.isEmpty(newMd5)) {
                progressStore.putString(SMOOTH_VIDEO_MD5, newMd5);
                progressStore.commit();
            }
            if (hasFatalError) {
                hasFatalError = false;
                // Deletes the whole base directory, including the segment files and the cached
                // playlist, so the next round starts from nothing.
                FileUtils.deleteDirectory(baseDir);
                clearProgress();
                throw new Retry();
            }
        }
    }

    /**
     * Rebuilds every parsed structure from the cached playlist on each call. The state variable is
     * 1 inside the main group, 2 inside a discontinuity group and 0 after #EXT-X-ENDLIST, when
     * segment lines are ignored.
     */
    private void parsePlaylist() throws Retry, RetryDownloadM3u8 {
        BufferedReader br = null;
        playlistLines.clear();
        m3u8Info.reset();
        discontinuities.clear();
        segmentRanges.clear();
        totalSize = 0;

        File m3u8FilePath = new File(filePath);
        if (!m3u8FilePath.exists()) {
            throw new RetryDownloadM3u8();
        }
        int discontinuityCount = 0, index = 0, indexDis = 0;
        int state = 0;
        int lineNo = 0;
        try {
            br = new BufferedReader(new FileReader(m3u8FilePath));
            String line;

            while ((line = br.readLine()) != null) {
                lineNo++;
                if (lineNo == 1) {
                    // leading blank lines do not count as the first line
                    if (line == null || TextUtils.isEmpty(line.trim())) {
                        lineNo--;
                        continue;
                    } else {
                        // The first non-blank line is checked against an expected header. A
                        // mismatch deletes the cached playlist and retries; otherwise the line
                        // becomes the first header line.
                        if (!line.equals("")) {
                            FileUtils.deleteFile(filePath);
                            throw new Retry();
                        }
                        playlistLines.add(line);
                    }
                } else if (lineNo == 2 && line.startsWith("#EXT-X-TARGETDURATION")) {
                    playlistLines.add(line);
                } else if (line.startsWith("#EXT-X-CYBERTRANDURATION")) {
                    state = 1;
                    m3u8Info.destinationPath = "";
                    m3u8Info.tempDestinationPath = baseDir + "";
                    m3u8Info.urls.add(line);
                } else if (line.startsWith("#EXT-X-DISCONTINUITY")) {
                    state = 2;
                    indexDis = 0;
                    discontinuityCount += 1;
                    // The list was cleared above, so each discontinuity tag appends a new entry.
                    // Its tag line becomes urls[0], which writeDiscontinuitySegments copies out
                    // first.
                    if (discontinuities.size() < discontinuityCount) {
                        FileEntry fi = new FileEntry(this);
                        discontinuities.add(fi);
                    }
                    discontinuities.get(discontinuityCount - 1).startIndex = discontinuityCount;
                    discontinuities.get(discontinuityCount - 1).destinationPath = discontinuityCount + "";
                    discontinuities.get(discontinuityCount - 1).tempPath = baseDir + discontinuityCount + "";

                    discontinuities.get(discontinuityCount - 1).urls.add(line);
                } else if (line.startsWith("#EXTINF")) {
                    SegmentInfo seg = new SegmentInfo(this);
                    // Takes the text between ':' and the last character, expecting a trailing
                    // comma. "#EXTINF:10," gives 10, while a fractional value such as "10.5,"
                    // throws and ends up as Retry.
                    int start = line.indexOf(":");
                    int end = line.length() - 1;
                    seg.index = Integer.parseInt(line.substring(start + 1, end));

                    // seg.state gets the 1-based position within its group. An #EXTINF outside any
                    // group is parsed but not stored.
                    if (state == 1) {
                        index += 1;
                        seg.state = index;
                        m3u8Info.segments.add(seg);
                        m3u8Info.urls.add(line);
                    } else if (state == 2) {
                        indexDis += 1;
                        seg.state = indexDis;
                        discontinuities.get(discontinuityCount - 1).segments.add(seg);
                        discontinuities.get(discontinuityCount - 1).urls.add(line);

                    }

                } else if (line.startsWith("http:") || line.startsWith("https:")) {
                    long len = 0;
                    String requestRangeStr = "";
                    String temp = "";
                    // The URL is split on "&". The part holding the scheme gives the file name
                    // between the last "/" and the last "?", and the len= and range= parts give
                    // the byte length and range. A URL without "?" makes substring throw, which
                    // becomes Retry.
                    String[] segmentParams = line.split("&");
                    for (String param : segmentParams) {
                        if (param.startsWith("len=")) {
                            len = Long.valueOf(param.substring(param.indexOf("=") + 1));
                        }
                        if (param.startsWith("http:") || param.startsWith("https:")) {
                            temp = param.substring(param.lastIndexOf("/") + 1, param.lastIndexOf("?"));
                        }

                        if (param.startsWith("range=")) {
                            requestRangeStr = param.substring(param.indexOf("=") + 1);
                        }
                    }
                    NamedValue namedValue = new NamedValue(this, temp, requestRangeStr);
                    segmentRanges.add(namedValue);

                    if (state == 1) {
                        // The URL is attached to the most recent #EXTINF of the group; a URL with
                        // no preceding #EXTINF in the group makes get(-1) throw and leads to
                        // Retry.
                        SegmentInfo seg = m3u8Info.segments.get(index - 1);
                        seg.url = line;
                        seg.offset = len;
                        m3u8Info.urls.add(line);
                    } else if (state == 2) {
                        SegmentInfo seg = discontinuities.get(discontinuityCount - 1).segments.get(indexDis - 1);
                        seg.url = line;
                        seg.offset = len;
                        discontinuities.get(discontinuityCount - 1).urls.add(line);
                    }
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    // Only when an earlier round saw the playlist incomplete are the size, offset
                    // and extra-info columns zeroed; updateTotalSize writes the real size later in
                    // the round.
                    if (m3u8State == STATE_FETCHING) {
                        ContentValues values = new ContentValues(3);
                        values.put("size", 0L);
                        values.put("offset_size", 0L);
                        values.put("extra_info_num", 0);
                        int count = contentResolver.update(downloadUri, values, "", new String[]{String.valueOf(taskId)});
                        if (count > 0) {
                            contentResolver.notifyChange(DownloadContract.DownloadTasks.tasksUri, null, false);
                        }
                    }
                    m3u8State = STATE_FETCHED;
                    state = 0;
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.getMessage();
            throw new Retry();
        } catch (IOException e) {
            e.getMessage();
            throw new Retry();
        } catch (Exception e) {
            e.getMessage();
            throw new Retry();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.getLocalizedMessage();
                throw new Retry();
            }
        }
    }


    /**
     * Returns only if the parsed playlist contained #EXT-X-ENDLIST. Otherwise it reports the
     * duration seen so far and throws to fetch again. Example: durations 10, 10 and 8 with
     * smoothDuration 20 store offset_size 20 and size 20.
     */
    private void updateProgressRecord() throws RetryDownloadM3u8 {
        if (m3u8State == STATE_FETCHED) {
            return;
        }
        m3u8State = STATE_FETCHING;
        int lengthTime = 0;

        for (SegmentInfo seg : m3u8Info.segments) {
            lengthTime += seg.index;
        }
        for (FileEntry fe : discontinuities) {
            for (SegmentInfo seg : fe.segments) {
                lengthTime += seg.index;
            }
        }

        ContentValues values = new ContentValues(3);
        values.put("offset_size", lengthTime > smoothDuration ? smoothDuration : lengthTime);
        values.put("size", smoothDuration);
        values.put("extra_info_num", PROGRESS_ITEM_SIZE);
        int count = contentResolver.update(downloadUri, values, "", new String[]{String.valueOf(taskId)});
        if (count > 0) {
            contentResolver.notifyChange(DownloadContract.DownloadTasks.tasksUri, null, false);
        }

        throw new RetryDownloadM3u8();
    }

    /**
     * An existing local playlist is kept only when saved progress exists, so a resumed run appends
     * to it and a fresh run starts over.
     */
    private File prepareTempFile() {
        File outputFile = new File(tempFilePath);
        if (!outputFile.exists()) {
            File storageDir = new File(FileUtils.getParentPath(tempFilePath));
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        } else {
            if (!hasProgress()) {
                outputFile.delete();
            }
        }
        outputFile = new File(tempFilePath);
        return outputFile;
    }

    private void writePlaylistHeader(File outputFile) throws Retry {
        BufferedWriter out = null;
        // With saved progress the header was written by an earlier run, so writing it again would
        // duplicate it.
        if (!hasProgress()) {
            try {
                FileWriter fw = new FileWriter(outputFile, true);
                out = new BufferedWriter(fw);
                for (String line : playlistLines) {
                    out.write(line);
                    out.write("\n");
                }
                out.flush();
                out.close();
            } catch (IOException e) {
                e.getLocalizedMessage();
                throw new Retry();
            }
        }
    }

    private void writeEndList(File outputFile) throws Retry {
        BufferedWriter out = null;
        try {
            FileWriter fw = new FileWriter(outputFile, true);
            out = new BufferedWriter(fw);
            // Appended without a trailing newline as the last line of the local playlist.
            out.write("#EXT-X-ENDLIST");
            out.flush();
            out.close();
        } catch (IOException e) {
            e.getLocalizedMessage();
            throw new Retry();
        }
    }

    /**
     * Opens a group file for appending segments. A new file starts at 0. An existing file is
     * deleted and restarted when no offset was saved; otherwise writing resumes at the saved byte
     * offset.
     */
    private RandomAccessFile openRandomAccessFile(String fname) throws Retry {
        File fileDir = new File(fname);
        RandomAccessFile fos;
        try {
            if (!fileDir.exists()) {
                File storageDir = new File(FileUtils.getParentPath(fname));
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                fos = new RandomAccessFile(fname, "");
                fos.seek(0L);
            } else {
                if (recordOffsetPoint == 0) {
                    fileDir.delete();
                }
                fos = new RandomAccessFile(fname, "");
                fos.seek(recordOffsetPoint);
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
            throw new Retry(1001, TransmitErrorMessages.getMessage(1001));
        } catch (IOException e) {
            e.getMessage();
            throw new Retry(1001, TransmitErrorMessages.getMessage(1001));
        }
        return fos;
    }

    /**
     * Appends the given segments to one file and saves progress after each piece. It returns true
     * only when the saved piece count shows the file was already complete. Callers then skip
     * writing its playlist entry, since an earlier run already wrote it.
     */
    private boolean downloadPieces(ArrayList<SegmentInfo> segments, String fname) throws Retry, RetryDownloadSmoothVideo,
            StopRequestException, IOException {

        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        BufferedInputStream in = null;

        if (segments == null || segments.size() == 0) {
            return false;
        }
        int piece = 0;
        piecePoint = 0;
        offsetPoint = 0;
        int pieceRecord = segments.size();
        //the file has downloaded
        if (recordPiecePoint >= pieceRecord) {
            if (hasProgress()) {
                // Clearing the in-memory records here means later files and groups in this round
                // are no longer skipped.
                resetProgress();
            }
            return true;
        }

        try {
            checkNetwork();

            out = openRandomAccessFile(fname);

            for (SegmentInfo seg : segments) {
                piece++;
                //the segment has downloaded
                if (recordPiecePoint > piecePoint) {
                    piecePoint++;
                    continue;
                }
                String downloadUrl = seg.url;
                conn = createConnection(downloadUrl);

                checkVideoResponse(conn, downloadUrl);

                checkRequestIds(conn);

                in = openInputStream(conn);

                writeWithRateLimit(out, in);
                in.close();
                conn.disconnect();

                // The offset saved is the file's whole length, which openRandomAccessFile seeks to
                // when resuming this file.
                offsetPoint = out.length();
                piecePoint = piece;
                // After the first piece downloaded in this run, the loaded records are cleared so
                // no later position is treated as done, and the current positions are then
                // persisted.
                if (hasProgress()) {
                    resetProgress();
                }
                saveProgress();
                smoothRetryCount = 0;
            }

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.getLocalizedMessage();
                throw new Retry();
            }
        }
        return false;

    }

    /**
     * Downloads the main group as block 0. Consecutive segments are packed into one numbered file
     * until their summed #EXTINF value is above zero. Example: durations 0, 0, 10 and 5 give file
     * _1 with three segments and EXTINF 10, then file _2 with EXTINF 5.
     */
    private void writeM3u8Segments(File outputFile) throws Retry, RetryDownloadSmoothVideo,
            StopRequestException, IOException {
        if (m3u8Info.segments.size() == 0) {
            blockPoint = 1;
            return;
        } else if (recordBlockPoint > blockPoint) {
            blockPoint = 1;
            return;
        } else {
            filePoint = 0;
        }

        FileWriter fw = new FileWriter(outputFile, true);
        BufferedWriter out = new BufferedWriter(fw);
        // The group tag line is written only on a fresh run, since a resumed local playlist
        // already holds it.
        if (!hasProgress()) {
            String urlPath = m3u8Info.urls.get(0);
            out.write(urlPath);
            out.write("\n");
            out.flush();
        }

        // Segments whose summed duration is still zero are merged into the next file
        ArrayList<SegmentInfo> segmentsSub = new ArrayList<SegmentInfo>();
        int segmentIndex = 0;
        int extinfDuration = 0;
        for (SegmentInfo seg : m3u8Info.segments) {
            extinfDuration += seg.index;

            if (extinfDuration <= 0) {
                segmentsSub.add(seg);
                continue;
            }

            segmentIndex++;
            //the segment has downloaded
            if (recordFilePoint > filePoint) {
                filePoint += 1;
                segmentsSub.clear();
                extinfDuration = 0;
                continue;
            }

            segmentsSub.add(seg);
            String fileName = FileUtils.removeExtension(m3u8Info.tempDestinationPath) + "_" + segmentIndex + TIME_SUFFIX;

            if (downloadPieces(segmentsSub, fileName)) {
                filePoint = segmentIndex;
                segmentsSub.clear();
                extinfDuration = 0;
                continue;
            }
            out.write("#EXTINF:" + extinfDuration + ",");
            out.write("\n");
            out.write(fileName);
            out.write("\n");
            out.flush();
            filePoint = segmentIndex;
            segmentsSub.clear();
            extinfDuration = 0;
        }
        // Trailing segments whose summed duration never rose above zero still get their own file
        // with an EXTINF of 0.
        if (segmentsSub.size() > 0) {
            segmentIndex = segmentIndex + 1;
            //the segment has downloaded
            if (recordFilePoint > filePoint) {
                filePoint += 1;
            } else {
                String fileName = FileUtils.removeExtension(m3u8Info.tempDestinationPath) + "_" + segmentIndex + TIME_SUFFIX;

                if (!downloadPieces(segmentsSub, fileName)) {
                    out.write("#EXTINF:" + extinfDuration + ",");
                    out.write("\n");
                    out.write(fileName);
                    out.write("\n");
                    out.flush();
                }
                filePoint = segmentIndex;
            }
        }
        out.close();
        // Marks the main group as done so the discontinuity groups that follow are numbered from
        // block 1.
        blockPoint = 1;
        return;
    }

    /**
     * Downloads each discontinuity group with the same packing as the main group, into files named
     * after the group's temp path. blockPoint is set to the next group's number after each group,
     * and that value is what saveProgress records.
     */
    private void writeDiscontinuitySegments(File outputFile) throws Retry,
            RetryDownloadSmoothVideo, StopRequestException, IOException {
        if (discontinuities.size() == 0) {
            // With no groups, positions are set so the finished state is marked as done.
            blockPoint = 1;
            filePoint = 1;
            return;
        }
        FileWriter fw = new FileWriter(outputFile, true);
        BufferedWriter out = new BufferedWriter(fw);
        int blockIndex = 1;
        for (FileEntry fe : discontinuities) {
            //the file has downloaded
            if (recordBlockPoint > blockPoint) {
                blockPoint++;
                blockIndex = blockPoint;
                continue;
            } else {
                filePoint = 0;
            }

            if (!hasProgress()) {
                String urlPath = fe.urls.get(0);
                out.write(urlPath);
                out.write("\n");
                out.flush();
            }
            ArrayList<SegmentInfo> segmentsSub = new ArrayList<SegmentInfo>();
            int segmentIndex = 0;
            int extinfDuration = 0;
            for (SegmentInfo seg : fe.segments) {
                extinfDuration += seg.index;

                if (extinfDuration <= 0) {
                    segmentsSub.add(seg);
                } else {
                    segmentIndex += 1;
                    //the segment has downloaded
                    if (recordFilePoint > filePoint) {
                        filePoint += 1;
                        segmentsSub.clear();
                        extinfDuration = 0;
                        continue;
                    }

                    segmentsSub.add(seg);
                    String fileName = FileUtils.removeExtension(fe.tempPath) + "_" + segmentIndex + TIME_SUFFIX;

                    if (downloadPieces(segmentsSub, fileName)) {
                        filePoint = segmentIndex;
                        segmentsSub.clear();
                        extinfDuration = 0;
                        continue;
                    }

                    out.write("#EXTINF:" + extinfDuration + ",");
                    out.write("\n");
                    out.write(fileName);
                    out.write("\n");
                    out.flush();
                    filePoint = segmentIndex;
                    segmentsSub.clear();
                    extinfDuration = 0;
                }
            }
            if (segmentsSub.size() > 0) {
                segmentIndex = segmentIndex + 1;
                //the segment has downloaded
                if (recordFilePoint > filePoint) {
                    filePoint += 1;
                } else {
                    String fileName = FileUtils.removeExtension(fe.tempPath) + "_" + segmentIndex + TIME_SUFFIX;

                    if (!downloadPieces(segmentsSub, fileName)) {
                        out.write("#EXTINF:" + extinfDuration + ",");
                        out.write("\n");
                        out.write(fileName);
                        out.write("\n");
                        out.flush();
                    }

                    filePoint = segmentIndex;
                }
            }

            blockIndex = blockIndex + 1;
            blockPoint = blockIndex;
        }
        out.close();

    }

    /**
     * Handles a playlist with only the main group. All its segments are streamed into one file
     * named after the original file name, and true is returned to end the round. The return value
     * of downloadPieces is not used, and no local playlist is written.
     */
    private boolean handleSingleGroup() throws Retry,
            RetryDownloadSmoothVideo, StopRequestException,
            IOException {
        boolean isDown = false;
        if (discontinuities.size() == 0 && m3u8Info.segments.size() > 0) {
            filePoint = 0;
            blockPoint = 0;
            // A saved block above 0 means this single file was completed in an earlier run.
            if (recordBlockPoint > blockPoint) {
                blockPoint = 1;
                filePoint = 1;
                return true;
            }
            downloadPieces(m3u8Info.segments,
                    baseDir + oldFileName);
            isDown = true;
            filePoint = 1;
            blockPoint = 1;

        }
        return isDown;
    }


    /**
     * endPosition is restored together with the positions, so checkStorage and progress reporting
     * continue from the bytes already saved.
     */
    private void loadProgress() {
        recordBlockPoint = progressStore.getInt(RECORD_BLOCK, 0);
        recordFilePoint = progressStore.getInt(RECORD_FILE, 0);
        recordPiecePoint = progressStore.getInt(RECORD_PIECE, 0);
        recordOffsetPoint = progressStore.getLong(RECORD_OFFSET, 0L);
        endPosition = progressStore.getLong(RECORD_FILE_SIZE, 0L);
    }

    /**
     * Committed after every finished piece; a crash loses at most the piece being copied.
     */
    private void saveProgress() {
        progressStore.putInt(RECORD_BLOCK, blockPoint);
        progressStore.putInt(RECORD_FILE, filePoint);
        progressStore.putInt(RECORD_PIECE, piecePoint);
        progressStore.putLong(RECORD_OFFSET, offsetPoint);
        progressStore.putLong(RECORD_FILE_SIZE, endPosition);
        progressStore.commit();
    }

    private void clearProgress() {
        progressStore.remove(RECORD_BLOCK);
        progressStore.remove(RECORD_FILE);
        progressStore.remove(RECORD_PIECE);
        progressStore.remove(RECORD_OFFSET);
        progressStore.remove(RECORD_FILE_SIZE);
        progressStore.commit();
    }

    /**
     * True when any saved position or offset is non-zero. It decides whether the local playlist is
     * appended to or rebuilt.
     */
    private boolean hasProgress() {
        return !(recordBlockPoint == 0 && recordFilePoint == 0 && recordPiecePoint == 0
                && recordOffsetPoint == 0);
    }

    /**
     * Clears only the in-memory copies; the stored values stay until the next saveProgress
     * overwrites them.
     */
    private void resetProgress() {
        recordBlockPoint = 0;
        recordFilePoint = 0;
        recordPiecePoint = 0;
        recordOffsetPoint = 0;
    }

    private void finishRound() {
        if (config.hasRateCalculator()) {
            resetRateCalculator();
        }
    }

    /**
     * The stored play path is the single downloaded file when only the main group existed, and the
     * local playlist otherwise.
     */
    private void finalizePlayPath() {
        String playPath;
        if (discontinuities.size() == 0 && m3u8Info.segments.size() > 0) {
            playPath = baseDir + oldFileName;
        } else {
            playPath = tempFilePath;
        }
        progressStore.putString(SMOOTH_PLAY_PATH, playPath);
        progressStore.commit();
    }

    private void saveSmoothInfo() {
        progressStore.putLong(SMOOTH_VIDEO_DURATION, smoothDuration);
        progressStore.putString(SMOOTH_VIDEO_OLDFILENAME, oldFileName);
        progressStore.commit();
    }

    /**
     * Reads back the values saveSmoothInfo stored; the first constructor calls it only when the
     * config file already existed.
     */
    private void loadSmoothInfo() {
        smoothDuration = progressStore
                .getLong(SMOOTH_VIDEO_DURATION);
        oldFileName = progressStore
                .getString(SMOOTH_VIDEO_OLDFILENAME);
    }


}
