/*
 * Uploads one local file to the cloud: each pass checks battery and network, hashes the file in 4
 * MB blocks, then asks the server to pre-create the file. If the server reports the content as
 * already present, the pass ends. Otherwise the blocks the server lists are sent through
 * BlockUploadState and a final create call assembles them. Recoverable failures raise Retry, which
 * transmit hands to onRetry and then loops. Stop conditions raise StopRequestException, which
 * becomes a failure callback. The cancelled flag is set by execute or onPauseChanged and is polled
 * between steps, and the database row at taskUri plus taskId stores size, upload_id and
 * upload_sign so a later task can resume.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.constant.AccountErrorCode;
import com.baidu.cloudenterprise.base.api.ErrorCode;
import com.baidu.cloudenterprise.base.api.StokenHelper;
import com.baidu.cloudenterprise.base.network.MessageDispatcher;
import com.baidu.cloudenterprise.kernel.device.monitor.battery.BatteryMonitor;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.encode.HexEncoder;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.io.TransferApi;
import com.baidu.cloudenterprise.transfer.io.model.CreateFileResponse;
import com.baidu.cloudenterprise.transfer.io.model.PreCreateFileResponse;
import com.baidu.cloudenterprise.transfer.transmitter.constant.TransmitErrorMessages;
import com.baidu.cloudenterprise.transfer.transmitter.locate.ServerLocator;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.Retry;
import com.baidu.cloudenterprise.transfer.transmitter.throwable.StopRequestException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONException;

/**
 * 文件上传任务
 */
public class FileUploadTask extends AbstractTransmitter implements AccountErrorCode, ErrorCode,
        CloudFileTransmitErrorCode {

    /**
     * 上传的本地文件
     */
    protected File localFile;

    /**
     * 是否急速模式
     */
    private boolean rapidMode;

    /**
     * 分块MD5列表
     */
    protected List<String> blockMd5List;

    /**
     * MD5 of only the first 256 KB; like contentMd5 and crc32 it is computed only for files larger
     * than 4 MB and is otherwise left unchanged.
     */
    protected String sliceMd5;

    /**
     * MD5 of the whole file, computed in the same pass as the block digests.
     */
    protected String contentMd5;

    /**
     * CRC32 of the whole file; filled only when the file exceeds 4 MB.
     */
    protected long crc32;

    /**
     * 本地文件路径
     */
    protected String localPath;

    /**
     * 目标文件路径
     */
    protected String remotePath;

    /**
     * Passed in and kept but not sent by any request built here.
     */
    protected String remoteRoot;

    protected long createTime;

    /**
     * 文件大小
     */
    protected long fileSize;

    /**
     * 上次记录的时间
     */
    private long lastProgressTime;

    /**
     * Used to persist task fields and count batch rows; every database step is skipped when this
     * is null.
     */
    private final ContentResolver contentResolver;

    private final Uri taskUri;

    /**
     * token
     */
    protected final String accountToken;

    /**
     * Sent with token and appKey on every TransferApi and ServerLocator call.
     */
    protected final String userIdentity;

    protected final String appKey;


    /**
     * Empty until a pre-create response supplies it, unless the task was restored with a stored
     * value; the stored value is then kept and sent to the server.
     */
    String uploadId;
    String uploadSign;

    /**
     * 最后修改日期(文件最后修改日期距离1970年的秒数)
     */
    private long modifiedSeconds;

    /**
     * 最后修改日期(秒)
     */
    private long cachedModifiedSeconds;

    /**
     * Block indices from the pre-create response; only blocks whose index appears here are
     * actually sent, and an empty list switches to rapid mode.
     */
    private List<Integer> uploadedBlocks;

    /**
     * 发送进度通知间隔
     */
    private static final long PROGRESS_NOTIFY_INTERVAL = 500;

    /**
     * 文件最后修改时间
     */
    private long localLastModified;

    /**
     * Rows sharing this batch value are counted into uploadCount, which both server calls receive.
     */
    private long uploadBatch;

    /**
     * Defaults to 1 and is raised to the number of task rows in the same batch.
     */
    private int uploadCount;

    /**
     * 默认4M传输块
     */
    private static final long DEFAULT_STEP = 4 * 1024 * 1024;

    /**
     * API 助手类
     */
    final StokenHelper apiClient;

    /**
     * Only stores arguments; fileSize starts at -1 so the first prepareUpload reads the real
     * length and writes it to the database.
     */
    public FileUploadTask(int taskId, TransmitConfig config, String local, String remote, String remoteRoot,
            long createTime, ContentResolver resolver, Uri uri, String token, String userIndentify,
            String appKey, String uploadId, String uploadSign, long uploadBatch) {
        super(taskId, config);

        this.modifiedSeconds = 0;
        this.cachedModifiedSeconds = 0;
        this.fileSize = -1;
        this.lastProgressTime = 0;
        this.rapidMode = false;
        this.uploadCount = 1;
        this.localPath = local;
        this.remotePath = remote;
        this.remoteRoot = remoteRoot;
        this.createTime = createTime;
        this.contentResolver = resolver;
        this.taskUri = uri;
        this.accountToken = token;
        this.userIdentity = userIndentify;
        this.appKey = appKey;
        this.uploadId = uploadId;
        this.uploadSign = uploadSign;
        this.uploadBatch = uploadBatch;
        this.apiClient = new StokenHelper(accountToken);
    }

    /**
     * Also zeroes lastProgressTime, so the first progress after a reset passes the 500 ms throttle
     * immediately.
     */
    @Override
    protected void reset() {
        // 复位取消标志和速率提示标志
        cancelled = false;
        rapidMode = false;
        lastProgressTime = 0;
    }

    /**
     * Runs the full upload until success, a stop exception, or the retry budget ends; each pass
     * repeats every check and request from the start.
     */
    @Override
    protected void transmit(TransmitBlock block) {
        try {
            // Retries continue while errorCount is at most 2; onRetry raises it or throws, which
            // bounds the loop.
            while (errorCount <= 2) {
                try {
                    checkPower();

                    checkWifi();

                    prepareUpload(); // 准备上传

                    // A true result means the server already completed the file, so no blocks are
                    // sent and success is reported straight away.
                    if (precreateFile()) { //  秒传
                        if (config.getStatusCallback() != null) {
                            config.getStatusCallback().onCompleted(null);
                        }
                        StatisticsReporter.getInstance().record("upload_success");
                        return;
                    }

                    // Order matters: precreateFile fills uploadedBlocks and uploadId, which the
                    // block upload and createFile depend on.
                    uploadBlocks(); // 转存失败则执行分片上传

                    createFile(); // 创建文件

                    if (config.getStatusCallback() != null) {
                        config.getStatusCallback().onCompleted(null);
                    }
                    StatisticsReporter.getInstance().record("upload_success");
                    return;
                } catch (Retry retry) {
                    onRetry(retry);
                }
            }
        } catch (StopRequestException e) {

            String errorLog = "StopRequestException =" + e.getMessage();
            // 用户取消不回调
            if (!cancelled && e.statusCode != 104) {
                // When the device has no network at all, code 102 is reported instead of the
                // exception's own code.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    if (config.getStatusCallback() != null) {
                        config.getStatusCallback().onFailed(102);
                    }
                } else if (config.getStatusCallback() != null) {
                    config.getStatusCallback().onFailed(e.statusCode);
                }
            }
        } catch (SecurityException e) {
            // SecurityException maps to code 105.
            if (!cancelled && config.getStatusCallback() != null) {
                config.getStatusCallback().onFailed(105);
            }
        }



    }

    // 检查当前电量，电量过低停止任务
    private void checkPower() throws StopRequestException {
        // Only applies when config.isIgnoreNetwork() is true and the battery is low; it stops with
        // code 2003.
        if (config.isIgnoreNetwork() && BatteryMonitor.isLowPower()) {
            throw new StopRequestException(2003, "checkPower LOW POWER");
        }
    }

    // 检查Wifi配置
    private void checkWifi() throws StopRequestException {
        // Stops with 103 when isNetworkBlocked reports that the task must wait for Wi-Fi.
        if (isNetworkBlocked()) {
            throw new StopRequestException(103, "checkWiFi waiting for wifi");
        }
    }

    /**
     * The first retries sleep 5 seconds and count up. Once errorCount reaches 2, the task stops if
     * progress is disabled, or defers to checkNetworkRetry otherwise.
     */
    @Override
    protected void onRetry(Retry retry) throws StopRequestException {

        if (errorCount < 2) {
            SystemClock.sleep(5000L);
            errorCount++;
        } else if (!config.isProgressEnabled()) {
            throw new StopRequestException();
        } else {
            checkNetworkRetry();
        }
    }

    /**
     * 立即执行暂停操作
     */
    @Override
    public void execute() {
        // Only sets the flag; work halts at the next place that polls cancelled.
        cancelled = true;
    }

    @Override
    public void onPauseChanged(boolean stopped) {
        // Ignores the argument and cancels in both directions.
        cancelled = true;
    }

    // 准备本地文件属性信息和修改时间的毫秒数
    private void prepareUpload() throws StopRequestException {

        // 检查本地文件属性信息和修改时间的毫秒数
        if (localFile == null) {
            // Created once and reused by the validity and change checks during block upload.
            localFile = new File(localPath);
        }

        // 本地文件是否有效
        if (!localFileValid()) {
            throw new StopRequestException(2000,
                    " local file not exist or isDirectory!");
        }

        // 检查流量
        if (config.isProgressEnabled()) {
            // With progress enabled, a mobile connection stops the task with code 101.
            if (NetworkStateHelper.isMobileNetwork()) {
                throw new StopRequestException(101,
                        TransmitErrorMessages.getMessage(101));
            }
        }

        // 计算最后修改日期
        localLastModified = localFile.lastModified();
        // Whole seconds since the epoch; the millisecond value is kept separately for
        // localFileChanged. Example: 1500999 ms gives 1500 s.
        modifiedSeconds = localLastModified / 1000;
        // Both copies are always equal here and both are sent in the pre-create and create
        // requests.
        cachedModifiedSeconds = modifiedSeconds;
        // A restored task that already has a size skips reading the length and the database
        // update.
        if (fileSize == -1) {
            fileSize = localFile.length();
            // 更新任务信息到数据库中
            if (contentResolver != null) {
                ContentValues values = new ContentValues(1);
                values.put("size", fileSize);
                contentResolver.update(
                        ContentUris.withAppendedId(taskUri, taskId), values, null, null);

            }
        }

        // 计算文件块的MD5值
        if (!computeBlockMd5s()) {
            // An empty file yields zero blocks, so it fails here with 10002.
            throw new StopRequestException(10002, "calculate md5 list error");
        }

        if (cancelled) {
            throw new StopRequestException();
        }


        if (contentResolver != null) {
            String batchClause = "upload_batch=" + uploadBatch;
            Cursor countCursor = contentResolver.query(taskUri, null, batchClause, null, null);
            // A zero count leaves uploadCount at its previous value rather than setting it to 0.
            if (countCursor != null && countCursor.getCount() > 0) {
                uploadCount = countCursor.getCount();
            }
            if (countCursor != null) {
                countCursor.close();
            }
            String countLog = "upload batch = " + uploadBatch + " coun = " + uploadCount;

        }

    }

    /**
     * 计算block的MD5
     *
     * @return true：计算成功 false：计算失败
     */
    protected boolean computeBlockMd5s() {
        // Hashes are reused across retry passes; they are recomputed only when the list is null or
        // empty, and a failed or empty result resets it to null.
        if (!CollectionUtil.isNotEmpty(blockMd5List)) {
            if (!computeFileHashes(fileSize, localPath) || CollectionUtil.isEmpty(blockMd5List)) {
                blockMd5List = null;
                return false;
            }
        }
        return true;
    }

    /**
     * @return true: 秒传成功
     * @throws com.baidu.cloudenterprise.transfer.transmitter.throwable.Retry        重试异常
     * @throws com.baidu.cloudenterprise.transfer.transmitter.throwable.StopRequestException 停止异常
     */
    private boolean precreateFile() throws Retry, StopRequestException {

        // Up to two attempts with a 1 second pause between them. A RemoteException that
        // handleRemoteError lets through, or a null response, uses up an attempt. An IOException
        // stops with 101.
        PreCreateFileResponse response = null;
        for (int count = 0; count < 2
                && !cancelled; ) {
            if (count != 0) {
                SystemClock.sleep(1000L);
            }
            count++;
            String countLog = "try " + count + " time";
            if (cancelled) {
                throw new StopRequestException();
            }

            try {
                response = requestPreCreate();
            } catch (RemoteException e) {
                handleRemoteError(e);
                response = null;
            } catch (IOException e) {
                throw new StopRequestException(101, TransmitErrorMessages.getMessage(101));
            }

            if (response == null) {
                continue;
            } else {
                // Return type 2 means the server assembled the file from content it already holds.
                if (response.mReturnType == 2) {
                    return true;
                }
                uploadedBlocks = response.mBlockList;
                // Fresh ids are taken only when none are held, so a resumed task keeps the session
                // stored in its database row.
                if (TextUtils.isEmpty(uploadId) || TextUtils.isEmpty(uploadSign)) {
                    this.uploadId = response.mUploadId;
                    this.uploadSign = response.mUploadSign;

                    if (contentResolver != null) {
                        // 将upload_id和upload_sign信息写入数据库
                        ContentValues values = new ContentValues(1);
                        values.put("upload_id", uploadId);
                        values.put("upload_sign", uploadSign);
                        contentResolver.update(ContentUris.withAppendedId(taskUri, taskId), values, null,
                                null);
                    }
                }

            }
            // Any non-null response that is not type 2 ends the loop after one attempt.
            return false;
        }
        // Reached when both attempts gave null or cancellation ended the loop early; transmit then
        // counts a retry.
        throw new Retry();

    }

    // 处理RemoteException异常
    private void handleRemoteError(RemoteException e) throws StopRequestException {

        // Mapped codes stop the task with a local status. Code 10, and unknown codes that
        // isNoRetryError does not list, return normally so the caller tries again.
        int resultCode = e.getErrorCode();
        switch (resultCode) {

            case -10:
                throw new StopRequestException(2001, "no remote space");
            case -6:
                // Code -6 first dispatches message 502 with the raw code, then stops with 31041.
                MessageDispatcher.sendMessage(502, resultCode, -1);
                throw new StopRequestException(31041, "bduss invalid");
            case 10:
                break;
            case 118:
                throw new StopRequestException(2006, "permission failure");
            case 2208:
                throw new StopRequestException(2007, "hit target of copyright world");
            case 2209:
                throw new StopRequestException(2008, "hit target of eroticism world");
            case 2210:
                throw new StopRequestException(2009, "hit target of black list");
            case 2211:
                throw new StopRequestException(2010, "no share space");
            case 2231:
                throw new StopRequestException(2005, "enterprise space full");
            default:
                // Listed codes such as -29 stop with 10002; the cases -10 and -6 are matched above
                // and never reach here.
                if (isNoRetryError(resultCode)) {
                    throw new StopRequestException(10002,
                            "preCreateFile no retry error");
                }
                break;
        }

    }

    /**
     * Key-store and JSON exceptions are swallowed and return null, which precreateFile counts as a
     * failed attempt.
     */
    private PreCreateFileResponse requestPreCreate() throws RemoteException, IOException {


        PreCreateFileResponse response = null;
        try {
            TransferApi transferApi = new TransferApi(accountToken, userIdentity, appKey);
            response = transferApi.preCreateFile(createTime, remotePath, cachedModifiedSeconds,
                    modifiedSeconds, blockMd5List, uploadId, fileSize,
                    this.contentMd5, sliceMd5, crc32, 2, uploadBatch, uploadCount);

        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }
        return response;
    }

    private void uploadBlocks() throws Retry, StopRequestException {

        if (cancelled) {
            throw new StopRequestException();
        }

        // An empty server list means no block is sent; rapidMode makes createFile send flag 0
        // instead of 2.
        if (CollectionUtil.isEmpty(uploadedBlocks)) {
            rapidMode = true;
        } else {
            // 4M分块
            long step = DEFAULT_STEP;
            // Example: a 10 MB file gives ceil(10/4) = 3 blocks of 4, 4 and 2 MB.
            int splitCount = (int) Math.ceil(fileSize / (double) step);

            String splitLog = "------upload block size " + splitCount + ", total size " + fileSize;
            // One state object is shared by every block of this pass, and prepare runs once before
            // the first block.
            BlockUploadState uploadState = new BlockUploadState(this);

            uploadState.prepare();
            for (int i = 0; i < splitCount && !cancelled; i++) {

                // 检查本地文件是否有效
                if (!localFileValid()) {
                    throw new StopRequestException(2000,
                            "pcsUploadFile local file not exist or isDirectory");
                }

                // Compares with the modification time captured in prepareUpload, so an edit during
                // upload stops the task with 2004.
                if (localFileChanged()) {
                    throw new StopRequestException(2004,
                            "pcsUploadFile local file id changed");
                }

                // The last block takes the remainder; in the 10 MB example, i = 2 gives 10 - 8 = 2
                // MB.
                int bytes = (int) (((i + 1) * step > fileSize) ?
                        (fileSize - i * step) : step);

                //如果块已经成功上传，则进进度通知
                if (i < blockMd5List.size() && !uploadedBlocks.contains(i)) {
                    long steps = 0;
                    if (i > 0) {
                        steps = bytes + i * step;
                    } else {
                        steps = bytes;
                    }
                    // A speed of -1 keeps onProgress from replacing the stored speed.
                    notifyProgress(steps, -1);
                } else {
                    //再次检查当前线程的状态
                    if (cancelled) {
                        uploadState.cancel();
                        throw new StopRequestException();
                    }
                    uploadBlock(uploadState, i, bytes, false);
                }
            }
        }
    }

    /**
     * 分块上传
     *
     * @param uploadState 分块上传辅助类
     * @param index       分块索引
     * @param bytes       块大小
     * @param reload      是否重新获取服务器地址
     */
    private void uploadBlock(BlockUploadState uploadState, int index, int bytes,
            boolean reload) throws Retry, StopRequestException {
        // 得到服务器地址
        String serverUrl = ServerLocator.getInstance().getServer(remotePath, reload, accountToken, userIdentity, appKey);
        // The current server is read right after getServer, so it reflects any reload that call
        // made.
        String server = ServerLocator.getInstance().getCurrentServer();
        String logString = "blockupload:server=" + serverUrl;

        // An empty address raises Retry, which fails the whole pass.
        if (TextUtils.isEmpty(serverUrl)) {
            throw new Retry();
        }

        // isDone then tells whether this block finished; if not, the block is resent with reload
        // true to pick a fresh server.
        uploadState.assign(index, bytes, serverUrl, server);
        if (!uploadState.isDone()) {
            // 上传结束后检查当前线程的状态
            if (cancelled) {
                throw new StopRequestException();
            }

            // 上传结束后检查当前网络
            if (config.isWifiDetectionOn() && isNetworkBlocked()) {
                throw new StopRequestException(103, "blockUpload waiting for wifi");
            }
            // The recursion continues until the block is done, the task is cancelled, Wi-Fi blocks
            // it, or no server address is returned.
            uploadBlock(uploadState, index, bytes, true);
        }

    }

    /**
     * 文件创建
     *
     * @return 创建文件的响应
     * @throws com.baidu.cloudenterprise.transfer.transmitter.throwable.Retry        重试异常
     * @throws com.baidu.cloudenterprise.transfer.transmitter.throwable.StopRequestException 停止请求异常
     */
    private CreateFileResponse createFile() throws Retry, StopRequestException {

        // Assumes computeBlockMd5s succeeded earlier in this pass.
        if (blockMd5List.isEmpty()) {
            throw new StopRequestException();
        }

        CreateFileResponse response = null;
        // Same two-attempt scheme as precreateFile, except an IOException here raises Retry
        // instead of stopping.
        for (int count = 0; count < 2
                && !cancelled; ) {
            if (count != 0) {
                SystemClock.sleep(1000L);
            }
            count++;
            if (cancelled) {
                throw new StopRequestException();
            }

            response = null;
            try {
                response = requestCreateFile();

            } catch (RemoteException e) {
                // Error -8 returns null without throwing; transmit ignores the returned value, so
                // the upload is reported as completed.
                if (-8 == e.getErrorCode()) {
                    return null;
                }
                // Errors that handleRemoteError lets through leave response null, and the next
                // attempt follows.
                handleRemoteError(e);
            } catch (IOException e) {
                throw new Retry();
            }

            if (response == null) {
                continue;
            } else {
                return response;
            }
        }
        throw new Retry();
    }

    private CreateFileResponse requestCreateFile() throws RemoteException, IOException {

        // Rapid mode is set only when the server listed no blocks to send.
        int isPrecreate = rapidMode ? 0 : 2; // 2：非急速模式 0：急速模式
        CreateFileResponse response = null;
        try {
            TransferApi transferApi = new TransferApi(accountToken, userIdentity, appKey);
            response = transferApi.createFile(isPrecreate, remotePath, createTime, fileSize,
                    cachedModifiedSeconds, modifiedSeconds, blockMd5List,
                    uploadId, uploadBatch, uploadCount);
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }


        return response;
    }

    /**
     * 通知调度器传输进度
     *
     * @param progress 进度值
     * @param speed    速度
     */
    final void notifyProgress(long progress, long speed) {

        // Values beyond the file size are dropped without updating anything.
        if (progress > fileSize) {
            String logString = "notifyProgress::doneLen > fileSize" + " doneLen = " + progress;
            return;
        }

        // 是否需要通知调度器进程
        boolean needNotify = (progress != fileSize);
        long now = SystemClock.elapsedRealtime();
        // Emits when a speed is supplied, when it is the final value, or when more than 500 ms
        // passed since the last emission. Example: calls at 0, 300 and 600 ms with no speed emit
        // at 0 and 600.
        if (speed > 0
                || (needNotify && now - lastProgressTime > PROGRESS_NOTIFY_INTERVAL)
                || !needNotify) {
            lastProgressTime = now;
            onProgress(progress, speed);
        }
    }

    private boolean localFileValid() {
        // A missing path or a directory counts as invalid and stops with 2000.
        return localFile.exists() && !localFile.isDirectory();
    }

    /**
     * 检查本地文件是否改变
     *
     * @return 是否改变
     */
    protected boolean localFileChanged() {
        // Compares millisecond timestamps, so any change to the modification time counts, even
        // without content changes.
        long currentLastModified = localFile.lastModified();
        return localLastModified != currentLastModified;
    }

    /**
     * 计算文件的MD5值
     *
     * @return 是否计算成功
     */
    protected boolean computeFileHashes(long fileSize, String localPath) {
        boolean result = true;
        RandomAccessFile randomAccessFile = null;

        try {
            // The list is replaced at the start, so a failure part-way leaves only the blocks done
            // so far; the caller then sets it to null.
            blockMd5List = new ArrayList<String>();
            // 以4M为块大小，计算块数：
            long step = DEFAULT_STEP;
            // Zero size gives zero blocks and an empty list, which computeBlockMd5s treats as
            // failure.
            int splitCount = (int) Math.ceil(fileSize / (double) step);
            String blockLog = "------upload block size " + splitCount + ", total size " + fileSize;

            MessageDigest md5, md5Pre = null, md5Cont = null;
            CRC32 crc32Client = null;
            // 创建块摘要
            md5 = MessageDigest.getInstance("MD5");
            // 创建预验证块摘要，256k的md5值
            if (this.fileSize > DEFAULT_STEP) {
                md5Pre = MessageDigest.getInstance("MD5");
                md5Cont = MessageDigest.getInstance("MD5");
                crc32Client = new CRC32();
            }

            // 分块
            randomAccessFile = new RandomAccessFile(localPath, "r");
            // 缓存
            byte[] md5buf = new byte[1024];
            // Each block is read as 4096 pieces of 1 KB, which is 4 MB, at explicit offsets.
            for (int i = 0; i < splitCount; i++) {
                for (int j = 0; j < 4096; j++) {
                    // The final piece is cut to the bytes left. Example: a 2500-byte file reads
                    // 1024, 1024, then 452.
                    int byteCount = (int) (((i * step + (j + 1) * 1024L) > fileSize) ? fileSize
                            - (i * step + j * 1024L)
                            : 1024L);
                    // 设置文件偏移
                    randomAccessFile.seek(i * step + j * 1024L);
                    // 读到BUFFER
                    randomAccessFile.read(md5buf, 0, byteCount);
                    // 计算块MD5
                    md5.update(md5buf, 0, byteCount);

                    if (this.fileSize > DEFAULT_STEP) {
                        md5Cont.update(md5buf, 0, byteCount);
                        // Pieces 0 to 255 of block 0 cover exactly the first 256 KB.
                        if (i == 0 && j < 256) { // 只算前256K
                            md5Pre.update(md5buf, 0, byteCount);
                        }
                        // CRC32
                        crc32Client.update(md5buf, 0, byteCount);
                    }
                    // Stops once this piece reaches past the end, so later pieces of the last
                    // block are never read.
                    if ((i * step + (j + 1) * 1024L) > fileSize) {
                        break;
                    }
                }
                // digest() also resets md5, so each block's hash starts fresh.
                String partDigest = HexEncoder.toHex(md5.digest());
                blockMd5List.add(partDigest);
            }

            if (this.fileSize > DEFAULT_STEP) {
                sliceMd5 = HexEncoder.toHex(md5Pre.digest());
                contentMd5 = HexEncoder.toHex(md5Cont.digest());
                crc32 = crc32Client.getValue();
            }
        } catch (FileNotFoundException e) {
            // Any read or algorithm failure turns the result into false; the file is closed in
            // finally either way.
            e.getMessage();
            result = false;
        } catch (IOException e) {
            e.getMessage();
            result = false;
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            result = false;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e1) {
                    e1.getLocalizedMessage();
                }
            }
        }
        return result;
    }

    // 判断错误码是否不需要重试
    private boolean isNoRetryError(int resultCode) {

        final String log = "isNoRetryServerError :: resultCode " + resultCode;

        // Lists the server codes that stop the task instead of retrying when handleRemoteError
        // reaches its default branch.
        switch (resultCode) {
            case -29:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -1:
            case 20:
            case 104:
            case 2102:
            case 2103:
            case 2156:
            case 2225:
            case 31041:
            case 31042:
            case 31044:
            case 31045:
                return true;
            default:
                return false;
        }
    }

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    @Override
    protected void onProgress(long progress, long speed) {
        String logString = "calculate:" + progress;
        // Progress is stored as endPosition; speed goes into startPosition only when positive, so
        // the -1 sent for skipped blocks keeps the last real speed.
        endPosition = progress;
        if (speed > 0) {
            startPosition = speed;
        }

        // The callback is optional and config is checked for null before use.
        if (config != null && config.getStatusCallback() != null) {
            config.getStatusCallback().onProgress(progress, speed);
        }
    }
}
