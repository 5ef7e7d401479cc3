/*
 * Downloads a cloud video and picks between a segmented M3U8 transmitter and a plain file
 * transmitter. setFileInfo must be called before createTransmitter, because remotePath and
 * fileSize feed the server lookup and the database update. createTransmitter first asks the server
 * for the video's duration and play mode. It takes the M3U8 path when transcoding is needed, when
 * duration is zero and a local config file exists, or when another task row has the same remote
 * and local paths. The M3U8 path first turns the local target into a folder in memory and in the
 * database. The plain path rewrites the remote URL, size and transmitter type of the task row.
 */
package com.baidu.cloudenterprise.transfer.task;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.base.utils.VideoStorageChecker;
import com.baidu.cloudenterprise.cloudfile.api.CloudFileApi;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.FilePathInfo;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.transmitter.AbstractTransmitTask;
import com.baidu.cloudenterprise.transfer.transmitter.AbstractTransmitter;
import com.baidu.cloudenterprise.transfer.transmitter.M3u8VideoTransmitter;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfig;
import com.baidu.cloudenterprise.transfer.transmitter.TransmitConfigBuilder;
import com.baidu.cloudenterprise.transfer.transmitter.ratecaculator.impl.DownloadRateCalculator;
import com.baidu.cloudenterprise.transfer.transmitter.ratelimiter.IRateLimiter;
import com.baidu.cloudenterprise.transfer.transmitter.statuscallback.uploadtask.DownloadStatusCallback;
import com.baidu.cloudenterprise.transfer.transmitter.wifisetting.UtilWiFiDetectionSwitcher;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class VideoDownloadTask extends DownloadTask {
    private String fileName;
    private long fileSize;
    private String remotePath;
    protected String sourcePath;
    /**
     * Stays 0 until loadVideoDuration gets a result, and stays 0 if the lookup fails.
     */
    protected long duration = 0;
    /**
     * The superclass is given a null limiter; this limiter goes into the transmit config.
     */
    protected final IRateLimiter rateLimiter2;
    /**
     * Any value other than 0 or 1, including this starting -1, makes needsTranscode decide by
     * storage space.
     */
    private int playMode = -1;
    public VideoDownloadTask(String cloudPath, String localPath, long lastMod, long statMTime, IRateLimiter rateLimiter,
                             String accountId, String appId, String appKey) {
        super(cloudPath, localPath, lastMod, statMTime, null, accountId, appId, appKey);
        sourcePath = cloudPath;
        this.rateLimiter2 = rateLimiter;
    }

    public void setFileInfo(String fileName, long fileSize, String remotePath) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.remotePath = remotePath;
    }

    @Override
    protected AbstractTransmitter createTransmitter(ContentResolver contentResolver) {
        TransmitConfig config = new TransmitConfigBuilder().setProgressEnabled(true)
                .setWifiDetectionSwitcher(new UtilWiFiDetectionSwitcher())
                .setStatusCallback(new DownloadStatusCallback(contentResolver, accountId, taskId))
                .setRateCalculator(new DownloadRateCalculator())
                .setRateLimiter(this.rateLimiter2).build();

        // Must run before needsTranscode, which reads the duration and playMode it fills.
        loadVideoInfo();
        boolean configExist = false;
        String configPath = getLocalPath() + "/config";
        // Any error while probing the config file leaves configExist false.
        try {
            File configFile = new File(configPath);
            configExist = configFile.exists();
        } catch (Exception e) {
            //ignore
        }

        // && binds tighter than ||, so this is needsTranscode() || (duration == 0 && configExist)
        // || hasDuplicateTask(...). Example: duration 0, no config, playMode 1 and no duplicate
        // row chooses the normal flow. The database is queried only when the first two tests fail.
        if (needsTranscode() || duration == 0 && configExist || hasDuplicateTask(contentResolver)) {
            //m3u8 flow
            relocateLocalFile(contentResolver);
            // relocateLocalFile has already run, so the folder path it stores in localUrl is in
            // place before this transmitter is created.
            transmitter = new M3u8VideoTransmitter(taskId, remoteUrl, getLocalPath(), config, duration, sourcePath,
                    contentResolver, DownloadContract.DownloadTasks.getTasksUri(accountId), accountId, appId);
        } else {
            // Before the plain transmitter is built, records transmitter type "0" together with
            // the URL and size from setFileInfo.
            updateTaskInfo(contentResolver, "0");
            //normal flow
            transmitter = new AbstractTransmitTask(taskId, remoteUrl, ownerUk, getLocalPath(), size, config, md5, accountId, appId, appKey);
        }

        return transmitter;
    }

    /**
     * 检查任务是否与已有的视频任务重复，比较规则：远程路径相同、存储路径相同、非当前任务
     * @return true 表示已存在重复任务，false 不存在重复任务
     */
    private boolean hasDuplicateTask(ContentResolver resolver) {
        // Any matching row counts. A null cursor yields false, and the cursor is closed in every
        // case. The tasks URI is built from AccountManager's current user name rather than
        // accountId.
        Cursor cursor = null;
        try {
            String whereClause = "remote_url=? AND local_url=? AND _id <>? ";
            String[] selectArgs = new String[] {remotePath, getLocalPath(), String.valueOf(taskId)};
            cursor = resolver.query(DownloadContract.DownloadTasks.getTasksUri(AccountManager.getInstance().getUserName())
                    , new String[]{"_id"},
                    whereClause, selectArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private void updateTaskInfo(ContentResolver contentResolver, String transmitterType) {
        String url = remotePath;
        // size is overwritten with fileSize even when no database write follows.
        size = fileSize;
        // Non-HTTP paths have every "//" replaced by FileUtils.PATH_SEPARATOR in both branches,
        // since "//" has no regex meaning. Example: "a//b" becomes "a" + PATH_SEPARATOR + "b".
        // HTTP URLs are kept as they are.
        if (!TextUtils.isEmpty(url) && !ServerUrls.isHttpUrl(url)) {
            if (url.startsWith("//")) {
                url = url.replace("//", FileUtils.PATH_SEPARATOR);
            } else {
                url = url.replaceAll("//", FileUtils.PATH_SEPARATOR);
            }
        }

        remoteUrl = url;
        setTransmitterType(transmitterType);
        // The in-memory transmitter type is set either way, but the row is updated only for a
        // non-empty URL.
        if (!TextUtils.isEmpty(remoteUrl)) {
            ContentValues updateValues = new ContentValues(3);
            updateValues.put("remote_url", remoteUrl);
            updateValues.put("transmitter_type", transmitterType);
            updateValues.put("size", size);
            Uri uri = ContentUris.withAppendedId(DownloadContract.DownloadTasks.getSchedulerUri(accountId), taskId);
            contentResolver.update(uri, updateValues, null, null);
        }
    }

    protected void loadVideoInfo() {
        // ownerUk is passed as the second argument, which loadVideoDuration puts into the
        // FilePathInfo.
        loadVideoDuration(remotePath, this.ownerUk);
    }

    /**
     * 获取视频的时长与播放模式
     */
    public void loadVideoDuration(String remoteUrl, long size) {
        ArrayList<CloudFile> listFile = new ArrayList<CloudFile>();
        List<FilePathInfo> pathInfo = new ArrayList<FilePathInfo>();
        pathInfo.add(new FilePathInfo(remoteUrl, size));

        try {
            // The flags map in order to needThumb, needVideoDuration, needHlsAddr, needDlink and
            // needUnsupportVideo.
            listFile = fetchCloudFiles(pathInfo, null,
                    1, 1, 1, 1, 0);

            if (listFile != null && listFile.size() > 0) {
                // The loop breaks after the first entry, so only the first returned file is used.
                for (int i = 0; i < listFile.size(); i++) {
                    duration = listFile.get(i).duration;
                    playMode = listFile.get(i).playModle;

                    String str = "getCloudFileVideoDuration mDuration\uff1a " + duration + " mPlayModle: " + playMode;
                    break;
                }
            }
        } catch (RemoteException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e){
        }
    }

    private ArrayList<CloudFile> fetchCloudFiles(List<FilePathInfo> filePathInfo, List<Long> fidList,
                                                 int needThumb, int needVideoDuration, int needHlsAddr,
                                                 int needDlink, int needUnsupportVideo) throws RemoteException, IOException {
        // A swallowed security or JSON error returns null, while RemoteException and IOException
        // propagate to the caller.
        ArrayList<CloudFile> listFile = null;
        try {
            CloudFileApi cloudFileApi = new CloudFileApi(accountId, appId, appKey);
            listFile = cloudFileApi.getFileMeta(filePathInfo, fidList, needThumb, needVideoDuration, needHlsAddr, needDlink, needUnsupportVideo);
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }
        return listFile;
    }

    /**
     * 判断是否需要转码播放：播放模式为0时需要，为1时不需要，其它情况由剩余存储空间决定。
     */
    protected boolean needsTranscode() {
        // playMode 0 returns true and 1 returns false. Otherwise the storage check runs with a
        // limit of 800, replaced by tfValue when that is positive. Example: a failed lookup with
        // tfValue 0 passes size, duration and 800.
        if (0 != playMode) {
            if (1 == playMode) {
                return false;
            }
            int tfLimit = 800;
            ServerFeatureConfig config = ServerFeatureConfig.getInstance();
            if (config.tfValue > 0) {
                tfLimit = config.tfValue;
            }
            return VideoStorageChecker.isTFCardInsufficient(size, duration, tfLimit);
        }
        return true;
    }

    protected void relocateLocalFile(ContentResolver contentResolver) {
        // A localUrl that already names a directory on disk is left unchanged.
        File directory = new File(localUrl);
        if (!directory.isDirectory()) {
            name = FileUtils.toFolderName(name);
            final String oldLocalUrl = localUrl;
            localUrl = FileNameUtil.toFolderPath(localUrl);
            // Both updates go in one batch: the task row by id, and smooth-video rows still
            // holding the old local_url. Batch failures are ignored, so name and localUrl change
            // in memory even if the database keeps the old path.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(2);
            Uri uri = ContentUris.withAppendedId(DownloadContract.DownloadTasks.getSchedulerUri(accountId), taskId);
            ContentProviderOperation downloadTasksOp = ContentProviderOperation.newUpdate(uri).
                    withValue("local_url", localUrl).build();
            ops.add(downloadTasksOp);

            ContentProviderOperation sourceTasksOp = ContentProviderOperation.newUpdate(DownloadContract.DownloadSmoothVideoTasks.getUriForBduss(accountId))
                    .withValue("local_url", localUrl)
                    .withSelection("local_url=?", new String[]{oldLocalUrl})
                    .build();
            ops.add(sourceTasksOp);

            try {
                contentResolver.applyBatch(DownloadContract.authority, ops);
            } catch (android.os.RemoteException e) {
                //ignore
            } catch (OperationApplicationException e) {
                //ignore
            }
        }
    }

    public long getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns fileSize from setFileInfo, not the inherited size field.
     */
    public long getSize() {
        return fileSize;
    }

    public String getRemoteUrl() {
        // Returns the remotePath set through setFileInfo, not the normalized remoteUrl.
        return remotePath;
    }

    public int getSourceType() {
        return 0;
    }
}
