/*
 * Singleton that stores video play positions per account. recordVideoAsync builds a store for the
 * current user name and queues a task that updates or inserts the record. hasRecord queries the
 * account's content URI for a row matching the URL and path. Tasks share one lazily created
 * single-thread executor, so one executor runs the manager's writes in submission order.
 */
package com.baidu.cloudenterprise.preview.video.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.preview.video.callback.VideoRecorderCallBack;
import com.baidu.cloudenterprise.preview.video.db.VideoContract;
import com.baidu.cloudenterprise.preview.video.db.VideoRecordStore;
import com.baidu.cloudenterprise.preview.video.db.VideoRecorderUris;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频播放记录器管理类
 *
 */
public class VideoRecorderManager {
    private ExecutorService executor;

    /**
     * Package-private, so only classes in this package, such as the holder, create instances.
     */
    VideoRecorderManager() {
    }

    /** 单例 */
    public static VideoRecorderManager getInstance() {
        return VideoRecorderManagerHolder.instance;
    }

    /**
     * <p>Title: recordVideoAsync</p>
     * <p>Description: 异步进行数据库存储</p>
     * @param url 视频链接
     * @param path 视频文件路径
     * @param currentPosition 播放进度
     */
    public void recordVideoAsync(Context context, String url, String path,
            long currentPosition, VideoRecorderCallBack callBack) {
        // An empty or null URL means nothing is recorded and no task is queued.
        if (!TextUtils.isEmpty(url)) {
            VideoRecordStore recordStore = new VideoRecordStore(
                    AccountManager.getInstance().getUserName());
            RecorderQueryTask recorderQueryTask = new RecorderQueryTask(this, callBack, context,
                    url, path, recordStore, currentPosition);
            submitTask(recorderQueryTask);
        }
    }

    /**
     * @return 查询视频播放记录
     */
    final boolean hasRecord(Context context, String url, String path) {
        // Returns false for an empty URL or a null cursor, and otherwise true when the query
        // yields at least one row. It runs on the caller's thread, which for recording is the
        // executor thread.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = VideoRecorderUris.buildUriWithBduss(AccountManager.getInstance().getUserName());
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, VideoContract.VideoRecorderQuery.PROJECTION,
                    VideoRecorderUris.buildSelection(url, path), null, null);
            if (cursor != null) {
                boolean hasRecord = cursor.moveToFirst();
                // The result is read before the cursor is closed, since the cursor cannot be used
                // afterwards.
                cursor.close();
                return hasRecord;
            }
        }
        return false;
    }

    private void submitTask(Runnable runnable) {
        // The executor is created on first use and replaced if it was shut down, instead of
        // rejecting tasks after shutdown.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }
}
