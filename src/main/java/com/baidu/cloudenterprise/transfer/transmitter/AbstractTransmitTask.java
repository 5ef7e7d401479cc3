/*
 * Runs a whole download from transmit(null) as a loop: check the network, reuse a current local
 * copy or restore or split the blocks, check free space, locate urls, run the block threads, and
 * rename the temp file. A Retry sends the loop through onRetry and round again from the start; a
 * StopRequestException ends it. The coordinating thread and the block threads share the blocks
 * list, pendingBytes, blockStop and the cancelled flag. Block threads only add bytes and may set
 * blockStop. The coordinator turns the bytes into progress, saves the block state and decides the
 * outcome once all threads have ended.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.StokenHelper;
import com.baidu.cloudenterprise.base.network.MessageDispatcher;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.transfer.io.TransferApi;
import com.baidu.cloudenterprise.transfer.io.model.LocateDownloadResponse;
import com.baidu.cloudenterprise.transfer.transmitter.constant.TransmitErrorMessages;
import com.baidu.cloudenterprise.transfer.transmitter.locate.LocateDownloadUrls;
import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.IRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.Retry;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.StopRequestException;
import com.baidu.cloudenterprise.transfer.transmitter.util.TransmitSession;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;

/**
 * Downloads one file. The urls come from enterprise/file/locatedownload; the file is split into
 * up to three blocks, each fetched on its own thread with ranged GETs into the temp file
 * ({@link FileNameUtil#getTempFilePath(String)}), which becomes the local file once every block
 * is complete. The blocks' progress is kept beside the temp file, so a stopped download goes on
 * from the bytes already written. Each url is tried three times before the next; when none is
 * left the file is located again. A download whose local copy is known to be current
 * ({@link #getLocalFileInfo()}, {@link #getRemoteFileMd5()}) finishes at once.
 */
public class AbstractTransmitTask extends BlockTransmitter {

    /**
     * Files up to this size go in one block.
     */
    private static final long MIN_BLOCK_SIZE = 4 * 1024 * 1024;

    /**
     * Caps the split: with the 4 MB block size a 10 MB file gets ceil(10 / 4) = 3 blocks, and a
     * 100 MB file also gets 3.
     */
    private static final int MAX_BLOCK_COUNT = 3;

    private static final int BUFFER_SIZE = 16 * 1024;

    private static final int TIMEOUT_MILLIS = 30 * 1000;

    /**
     * Used both as the join timeout between progress reports and as the shortest window over which
     * readInto measures speed for the rate limiter.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    /**
     * Block progress is written at most this often while blocks run, so bytes written after the
     * last save are fetched again when a stopped download resumes.
     */
    private static final long STATE_SAVE_INTERVAL = 2000L;

    /**
     * Length of the window the download speed is averaged over.
     */
    private static final long RATE_WINDOW = 3000L;

    /**
     * Appended to the temp path, so the saved block state always sits beside the temp file it
     * describes.
     */
    private static final String STATE_SUFFIX = ".blocks";

    protected final String serverPath;

    protected final long ownerUk;

    protected final String localPath;

    protected final long fileSize;

    /**
     * Content md5 of the remote file, when the task knows it.
     */
    protected final String md5;

    protected final String bduss;

    protected final String uid;

    protected final String stoken;

    private final String tempPath;

    private final String statePath;

    private final StokenHelper cookieHelper;

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Bytes the block threads wrote since the progress was last reported.
     */
    private final AtomicLong pendingBytes = new AtomicLong();

    /**
     * One session per run; reset() replaces it, so the speed and error reports of a new run are
     * kept apart from the old one.
     */
    private TransmitSession session;

    /**
     * Null until prepareBlocks runs; saveState and getCompleteSize allow for null, while
     * isComplete expects the list to be set.
     */
    private List<TransmitBlock> blocks;

    /**
     * Set by a block thread that met an error no other url can mend.
     */
    private volatile StopRequestException blockStop;

    public AbstractTransmitTask(int taskId, String serverPath, long ownerUk, String localPath, long fileSize,
            TransmitConfig config, String md5, String bduss, String uid, String stoken) {
        super(taskId, config);
        this.serverPath = serverPath;
        this.ownerUk = ownerUk;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.md5 = md5;
        this.bduss = bduss;
        this.uid = uid;
        this.stoken = stoken;
        this.tempPath = FileNameUtil.getTempFilePath(localPath);
        this.statePath = tempPath + STATE_SUFFIX;
        this.cookieHelper = new StokenHelper(bduss);
        this.session = new TransmitSession(String.valueOf(taskId));
    }

    /**
     * Where and when (last modified) a copy of the remote file was downloaded before, or null.
     */
    protected Pair<String, Long> getLocalFileInfo() {
        // In this class no local copy is ever reused, because reuseLocalCopy returns false as soon
        // as this gives null.
        return null;
    }

    /**
     * The content md5 of the remote file when it was last downloaded, or null.
     */
    protected String getRemoteFileMd5() {
        return null;
    }

    /**
     * Stops the download; its rows are left as they are.
     */
    @Override
    public void execute() {
        cancelled = true;
    }

    @Override
    public void onPauseChanged(boolean paused) {
        // The paused value is not read: a pause and a resume both stop the running download, and
        // reset() clears the flag for the next run.
        cancelled = true;
    }

    @Override
    protected void reset() {
        cancelled = false;
        // Cleared so a stop raised by a block in the last run does not end the next one.
        blockStop = null;
        session = new TransmitSession(String.valueOf(taskId));
    }

    /**
     * The first two retries wait 5 s each; later ones check the network, which stops the
     * download after two more.
     */
    @Override
    protected void onRetry(Retry retry) throws StopRequestException {
        // A retry asked for after the download was cancelled ends it instead of waiting.
        if (cancelled) {
            throw new StopRequestException();
        }
        // errorCount 0 and 1 sleep and count up; from 2 on, every retry goes through
        // checkNetworkRetry.
        if (errorCount < 2) {
            SystemClock.sleep(5000L);
            errorCount++;
        } else {
            checkNetworkRetry();
        }
    }

    /**
     * With no block, runs the whole download on the calling thread and reports its result to the
     * status callback; with a block, fetches that block (on its block thread).
     */
    @Override
    protected void transmit(TransmitBlock block) {
        // Block threads come back here with their own block.
        if (block != null) {
            transmitBlock(block);
            return;
        }
        try {
            // Each Retry starts again from the network check, so prepareBlocks reloads the saved
            // blocks and locate fetches fresh urls.
            while (true) {
                try {
                    checkNetwork();
                    if (!reuseLocalCopy()) {
                        prepareBlocks();
                        checkStorage();
                        // When the restored blocks already cover the file, locating and fetching
                        // are skipped and the temp file is renamed at once.
                        if (!isComplete()) {
                            locate();
                            runBlocks();
                        }
                        finishFile();
                    }
                    break;
                } catch (Retry retry) {
                    onRetry(retry);
                }
            }
        } catch (StopRequestException e) {
            // Nothing is reported for a cancelled download or for status 104. If the network is
            // gone when the failure is reported, 102 replaces the exception's own code.
            if (!cancelled && e.statusCode != 104 && config.getStatusCallback() != null) {
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    config.getStatusCallback().onFailed(102);
                } else {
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
        // Reached only through the break, that is after a reused copy or a renamed temp file.
        if (config.getStatusCallback() != null) {
            config.getStatusCallback().onCompleted(null);
        }
    }

    private void checkNetwork() throws StopRequestException {
        if (cancelled) {
            throw new StopRequestException();
        }
        // The checks run in this order, so with no network at all 102 is reported before the
        // mobile (101) or blocked (103) checks are made.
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

    /**
     * Whether the local file already is the remote file: it was downloaded to this path, is
     * unchanged since, and the remote content then had the md5 it has now.
     */
    private boolean reuseLocalCopy() {
        // Without a known md5 there is nothing to compare, so the file is always downloaded.
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        final Pair<String, Long> info = getLocalFileInfo();
        if (info == null || !localPath.equals(info.first)) {
            return false;
        }
        final File local = new File(localPath);
        // The stored modification time must equal lastModified() to the millisecond; any write to
        // the file since the download rules out reuse.
        if (!local.isFile() || local.length() != fileSize || local.lastModified() != info.second) {
            return false;
        }
        if (!md5.equalsIgnoreCase(getRemoteFileMd5())) {
            return false;
        }
        // Elsewhere onProgress is given byte deltas, so endPosition is zeroed first and the whole
        // file is then reported as one delta.
        endPosition = 0;
        onProgress(fileSize, -1L);
        return true;
    }

    private void checkStorage() throws StopRequestException {
        // Only the bytes still missing must fit: for a 10 MB file with 4 MB already in the temp
        // file, 6 MB is needed. A complete download skips the check.
        final long needed = fileSize - getCompleteSize();
        if (needed > 0 && !DeviceStateChecker.hasEnough(needed, DeviceStateChecker.getAvailableSpace(localPath))) {
            throw new StopRequestException(1000, TransmitErrorMessages.getMessage(1000));
        }
    }

    /**
     * Takes up the blocks of an earlier run when they belong to this file and its temp file is
     * there; otherwise starts afresh with new blocks and an empty temp file.
     */
    private void prepareBlocks() throws Retry {
        BlockState state = loadState();
        // Both md5 values null counts as a match. The temp file must still exist, since the saved
        // block sizes only describe bytes already in it.
        if (state != null && state.blocks != null && !state.blocks.isEmpty() && fileSize == state.fileSize
                && TextUtils.equals(md5, state.md5) && new File(tempPath).isFile()) {
            blocks = state.blocks;
        } else {
            // Both files are removed before the new split, so old progress can never be paired
            // with a new temp file.
            FileUtils.deleteFile(tempPath);
            FileUtils.deleteFile(statePath);
            blocks = splitBlocks();
            File parent = new File(tempPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            RandomAccessFile temp = null;
            try {
                // Opening in "rw" mode creates the empty temp file, which is closed at once; the
                // blocks later open it themselves and seek to their own offsets.
                temp = new RandomAccessFile(tempPath, "rw");
            } catch (IOException e) {
                throw new Retry(1001, TransmitErrorMessages.getMessage(1001));
            } finally {
                close(temp);
            }
        }
        // Progress continues from the bytes already written, not from zero.
        endPosition = getCompleteSize();
    }

    private List<TransmitBlock> splitBlocks() {
        List<TransmitBlock> list = new ArrayList<TransmitBlock>();
        // Ceiling of the size over 4 MB, at least 1 and at most 3: a 5 MB file gives 2 blocks, a
        // 0-byte file gives 1.
        final int count = (int) Math.min(MAX_BLOCK_COUNT, Math.max(1L, (fileSize + MIN_BLOCK_SIZE - 1) / MIN_BLOCK_SIZE));
        // Ceiling division spreads the bytes evenly: 10 bytes in 3 blocks gives a length of 4 and
        // the ranges 0-3, 4-7 and 8-9.
        final long length = (fileSize + count - 1) / count;
        // A 0-byte file gets a length of 0 and no block at all, so isComplete is true and the
        // download goes straight to renaming the empty temp file.
        for (int i = 0; i < count && i * length < fileSize; i++) {
            TransmitBlock block = new TransmitBlock();
            block.blockId = i;
            block.fileSize = fileSize;
            block.startPosition = i * length;
            // End positions are inclusive, and the last block is clipped to the file's end.
            block.endPosition = Math.min(fileSize, (i + 1) * length) - 1;
            block.completeSize = 0;
            block.destinationPath = localPath;
            block.tempDestinationPath = tempPath;
            list.add(block);
        }
        return list;
    }

    private long getCompleteSize() {
        long size = 0;
        if (blocks != null) {
            for (TransmitBlock block : blocks) {
                size += block.completeSize;
            }
        }
        return size;
    }

    private boolean isComplete() {
        for (TransmitBlock block : blocks) {
            // A block is finished when completeSize reaches end minus start plus one.
            if (block.completeSize < getLength(block)) {
                return false;
            }
        }
        return true;
    }

    private static long getLength(TransmitBlock block) {
        return block.endPosition - block.startPosition + 1;
    }

    /**
     * Gives every block the urls the file can be fetched from now.
     */
    private void locate() throws Retry, StopRequestException {
        LocateDownloadResponse response = null;
        try {
            response = new TransferApi(bduss, uid, stoken).locateDownload(serverPath, ownerUk);
        } catch (RemoteException e) {
            final int code = e.getErrorCode();
            // Code -6 is dispatched as message 502 and stops the download with 31041. Any other
            // remote code goes through handleAuthError and then stops the download with that code.
            if (code == -6) {
                MessageDispatcher.sendMessage(502, code, -1);
                throw new StopRequestException(31041, "bduss invalid");
            }
            TransmitUtil.handleAuthError(code);
            throw new StopRequestException(code, "locate download failed");
        } catch (IOException e) {
            throw new Retry();
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }
        // The key and JSON exceptions above leave the response null and so also end in a Retry
        // here.
        if (response == null || response.mUrls == null || response.mUrls.isEmpty()) {
            throw new Retry();
        }
        // Every block, complete or not, gets the same url list.
        for (TransmitBlock block : blocks) {
            block.setUrls(response.mUrls);
        }
    }

    /**
     * Fetches the unfinished blocks, reporting progress and saving the blocks every so often
     * until all block threads have ended.
     */
    private void runBlocks() throws Retry, StopRequestException {
        blockStop = null;
        List<TransmitBlock> open = new ArrayList<TransmitBlock>();
        for (TransmitBlock block : blocks) {
            if (block.completeSize < getLength(block)) {
                open.add(block);
            }
        }
        // The threads fetch only the unfinished blocks; each loop turn below lasts at most one
        // progress interval.
        final List<Thread> threads = startBlocks(open);
        final IRateCalculator calculator = config.getRateCalculator();
        if (calculator != null) {
            calculator.reset();
        }
        long windowStart = System.currentTimeMillis();
        long lastSave = windowStart;
        while (isAnyAlive(threads)) {
            waitForBlocks(threads);
            final long now = System.currentTimeMillis();
            // getAndSet drains the counter in one atomic step, so bytes the block threads add
            // meanwhile are neither lost nor counted twice.
            final long delta = pendingBytes.getAndSet(0L);
            long rate = -1L;
            if (calculator != null) {
                // The rate is taken over the time since the window began; every 3 s the calculator
                // and the window start again.
                rate = calculator.calculateRate(delta, now - windowStart);
                if (now - windowStart >= RATE_WINDOW) {
                    calculator.reset();
                    windowStart = now;
                }
            }
            // No progress is reported once the download is cancelled, though the counter is still
            // drained.
            if (!cancelled) {
                onProgress(delta, rate);
            }
            if (now - lastSave >= STATE_SAVE_INTERVAL) {
                saveState();
                lastSave = now;
            }
        }
        // Bytes written between the last turn and the end of the threads.
        final long rest = pendingBytes.getAndSet(0L);
        if (rest > 0 && !cancelled) {
            onProgress(rest, -1L);
        }
        // Saved even when cancelled, so the next run resumes from these bytes.
        saveState();
        // Outcomes are checked in order: cancel, a block's stop, then unfinished blocks.
        // Unfinished blocks mean their urls ran out, so the Retry makes the next round locate the
        // file again.
        if (cancelled) {
            throw new StopRequestException();
        }
        if (blockStop != null) {
            throw blockStop;
        }
        if (!isComplete()) {
            throw new Retry();
        }
    }

    /**
     * Waits up to the progress interval for the block threads.
     */
    private void waitForBlocks(List<Thread> threads) {
        // Only the first live thread is joined, for at most the progress interval, so a turn ends
        // early when that thread finishes. An interrupt marks the download cancelled.
        for (Thread thread : threads) {
            if (thread.isAlive()) {
                try {
                    thread.join(PROGRESS_INTERVAL);
                } catch (InterruptedException e) {
                    cancelled = true;
                }
                return;
            }
        }
    }

    /**
     * Fetches one block, url by url, until it is complete, the urls run out (the next round
     * locates the file again), or the download stops.
     */
    private void transmitBlock(TransmitBlock block) {
        final long length = getLength(block);
        final IRateLimiter limiter = config.getRateLimiter();
        // The first call passes false and every later call true, so each pass after the first asks
        // the block for its next url choice.
        boolean nextUrl = false;
        int attempts = 0;
        // The block ends on a cancel, on a stop set by any block, or when it is complete.
        while (!cancelled && blockStop == null && block.completeSize < length) {
            final LocateDownloadUrls located = block.nextUrl(nextUrl);
            nextUrl = true;
            // With no url left the block ends unfinished, and runBlocks answers that with a Retry
            // that locates the file again.
            if (located == null || TextUtils.isEmpty(located.url)) {
                return;
            }
            final String url = located.url;
            // Resumes inside the block: a block starting at 4,194,304 with 1,000 bytes done asks
            // from 4,195,304.
            final long from = block.startPosition + block.completeSize;
            final long started = SystemClock.elapsedRealtime();
            HttpURLConnection conn = null;
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MILLIS);
                conn.setReadTimeout(TIMEOUT_MILLIS);
                conn.setUseCaches(false);
                // Both ends of the range are inclusive, matching the block's endPosition.
                conn.setRequestProperty("Range", "bytes=" + from + "-" + block.endPosition);
                conn.setRequestProperty("Cookie", buildCookie());
                conn.setRequestProperty("User-Agent", RequestCommonParams.getUserAgentParam());
                final int code = conn.getResponseCode();
                // A continue still runs the finally, so the failed connection is closed before the
                // next url is tried.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    handleErrorResponse(conn);
                    continue;
                }
                if (TextUtils.isEmpty(conn.getHeaderField("x-pcs-request-id"))
                        && TextUtils.isEmpty(conn.getHeaderField("x-bs-request-id"))) {
                    // Not an answer of the file server (a network that answers in its place).
                    continue;
                }
                in = conn.getInputStream();
                // A 200 answer ignored the range and sends the file from its start, so the bytes
                // before the range are read past.
                if (code == HttpURLConnection.HTTP_OK) {
                    skipFully(in, from);
                }
                out = new RandomAccessFile(block.tempDestinationPath, "rw");
                // Each block writes only into its own range of the shared temp file.
                out.seek(from);
                readInto(block, in, out, length, limiter);
                // Counts the connections this block has made, whether or not they read anything.
                attempts++;
                session.reportSpeed(from, block.startPosition + block.completeSize, fileSize, length, url, localPath,
                        BUFFER_SIZE, from > block.startPosition, serverPath, attempts,
                        SystemClock.elapsedRealtime() - started, md5);
            } catch (IOException e) {
                attempts++;
                // The url becomes the message of the reported error; the block then goes on to its
                // next url.
                session.reportError(new IOException(url, e), 0);
            } finally {
                close(out);
                close(in);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private void readInto(TransmitBlock block, InputStream in, RandomAccessFile out, long length,
            IRateLimiter limiter) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        final byte[] oneByte = new byte[1];
        // LIMITED_READ reads one byte per pass and LIMITED reads nothing, so the loop waits until
        // the limiter lets reads go on.
        IRateLimiter.State state = IRateLimiter.State.UNLIMITED;
        long windowStart = System.currentTimeMillis();
        long windowBytes = 0;
        while (!cancelled && block.completeSize < length) {
            if (state != IRateLimiter.State.LIMITED) {
                final byte[] target = state == IRateLimiter.State.LIMITED_READ ? oneByte : buffer;
                // Reads are capped at what the block still lacks, so a 200 answer's full body
                // never spills past the block's end.
                final int count = in.read(target, 0, (int) Math.min(target.length, length - block.completeSize));
                // A stream that ends early leaves the block unfinished, and transmitBlock moves on
                // to its next url.
                if (count < 0) {
                    return;
                }
                out.write(target, 0, count);
                block.completeSize += count;
                pendingBytes.addAndGet(count);
                windowBytes += count;
            }
            // Checked after every read; the stop it sets ends every block, not just this one.
            if (isNetworkBlocked()) {
                blockStop = new StopRequestException(103, TransmitErrorMessages.getMessage(103));
                return;
            }
            final long now = System.currentTimeMillis();
            if (limiter != null && now - windowStart > PROGRESS_INTERVAL) {
                // The rate is the bytes per second of the current window: 600,000 bytes over 600
                // ms gives 1,000,000. While the limit holds the window keeps growing, so the
                // measured rate falls, for example to 500,000 at 1,200 ms.
                state = limiter.acquire(windowBytes * 1000L / (now - windowStart));
                if (state == IRateLimiter.State.UNLIMITED) {
                    // The window restarts only once the limiter answers UNLIMITED.
                    windowStart = System.currentTimeMillis();
                    windowBytes = 0;
                }
            }
        }
    }

    /**
     * An error answer: errors about the sign-in or the file itself stop the download, others let
     * the block try its next url.
     */
    private void handleErrorResponse(HttpURLConnection conn) {
        String body = "";
        try {
            body = TransmitUtil.readStream(conn.getErrorStream());
        } catch (IOException e) {
            e.getMessage();
        }
        final int errorCode = TransmitUtil.parseErrorCode(body);
        // A code that handleAuthError accepts stops every block.
        if (TransmitUtil.handleAuthError(errorCode)) {
            blockStop = new StopRequestException(errorCode, "download refused: " + errorCode);
            return;
        }
        // Any other code leaves blockStop unset, so transmitBlock goes on to its next url.
        switch (errorCode) {
            case -7:
            case 2234:
            case 31244:
            case 31390:
            case 31844:
                blockStop = new StopRequestException(errorCode, "download refused: " + errorCode);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the complete temp file to the local path.
     */
    private void finishFile() throws Retry {
        File temp = new File(tempPath);
        File local = new File(localPath);
        // An older file at the local path is removed first so that it cannot stand in the rename's
        // way.
        FileUtils.deleteFile(local);
        if (!temp.renameTo(local)) {
            throw new Retry(1001, TransmitErrorMessages.getMessage(1001));
        }
        // The state is dropped only after a successful rename. If the rename fails, the Retry
        // finds the complete blocks and tries the rename again.
        FileUtils.deleteFile(statePath);
    }

    private String buildCookie() {
        // The cookie starts with BDUSS, and the helper then adds its other values to it.
        return cookieHelper.appendStoken(cookieHelper.appendPanpsc("BDUSS=" + bduss));
    }

    /**
     * A missing, unreadable or unparsable state file gives null, and the download then starts
     * afresh.
     */
    private BlockState loadState() {
        File file = new File(statePath);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return gson.fromJson(TransmitUtil.readStream(in), BlockState.class);
        } catch (IOException e) {
            return null;
        } catch (JsonParseException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Each save overwrites the whole file. A failed save is ignored, and the bytes since the last
     * good save are fetched again on resume.
     */
    private void saveState() {
        if (blocks == null) {
            return;
        }
        BlockState state = new BlockState();
        state.fileSize = fileSize;
        state.md5 = md5;
        state.blocks = blocks;
        OutputStream out = null;
        try {
            out = new FileOutputStream(statePath);
            out.write(gson.toJson(state).getBytes("UTF-8"));
        } catch (IOException e) {
            e.getMessage();
        } finally {
            close(out);
        }
    }

    /**
     * skip() may return 0 before the stream has ended, so one byte is read instead; only a real
     * end of stream fails.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        long left = count;
        while (left > 0) {
            final long skipped = in.skip(left);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException("stream ended before the range");
                }
                left--;
            } else {
                left -= skipped;
            }
        }
    }

    /**
     * Accepts null and ignores a failing close, so it can run in every finally block.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }

    /**
     * What is kept of a download between runs.
     */
    private static class BlockState {
        /**
         * Kept beside the blocks so prepareBlocks reuses them only for a file of the same size and
         * md5.
         */
        @Expose
        long fileSize;

        @Expose
        String md5;

        @Expose
        List<TransmitBlock> blocks;
    }
}
