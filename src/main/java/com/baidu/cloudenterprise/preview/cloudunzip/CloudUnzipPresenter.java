/*
 * Drives the online-unzip flow for a screen. It starts list, list-query, copy and copy-poll jobs
 * through UnzipJobs, each paired with its own ResultReceiver. Each receiver reads the listener
 * field that the matching request method last stored. The class also checks sizes against limits
 * taken from the server privilege config, formats those limits for display, and sends broadcasts
 * to cancel, hide, or report progress on unzip tasks. A count task is started for a file path when
 * asked. All callbacks arrive on the Handler of the thread that built the presenter.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.storge.config.ServerConfigKey;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.preview.cloudunzip.io.UnzipJobs;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.CfgConfigCloudUnzip;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.CfgConfigPrivilege;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;

import java.util.ArrayList;

/**
* 描述在线解析逻辑 Presenter
 */
public class CloudUnzipPresenter {
    /**
     * This queue comes from the activity's "download_service" when hosted by a BaseActivity;
     * otherwise it is built from the current account credentials.
     */
    final DownloadTaskQueue downloadService;
    /**
     * The receivers check this context before delivering results; it is also the context used for
     * the job ApiParams and for the broadcasts.
     */
    final Context context;

    // 解析 返回参数读取
    private final ResultReceiver unzipListResultReceiver = new CloudUnzipPresenter$1(this, new Handler());

    // 解析 查询返回参数读取
    private final ResultReceiver unzipListTaskResultReceiver = new CloudUnzipPresenter$2(this, new Handler());

    // 解析 复制保存文件 返回参数读取
    private final ResultReceiver unzipCopyResultReceiver = new CloudUnzipPresenter$3(this, new Handler());

    // 解析 复制保存文件 查询返回参数读取
    private final ResultReceiver unzipCopyTaskResultReceiver = new CloudUnzipPresenter$4(this, new Handler());

    // 在线解压 privilege 相关
    private final CfgConfigCloudUnzip cloudUnzipConfig;

    // 解压列表监听
    UnzipListFinishListener unzipListFinishListener;
    
    /**
     * The receiver fields each create a new Handler() before this body runs, so the presenter must
     * be built on a thread with a Looper. All job callbacks are then posted to that thread.
     */
    public CloudUnzipPresenter(Context context) {
        this.context = context;
        if (context instanceof BaseActivity) {
            downloadService = (DownloadTaskQueue)((BaseActivity) context).getService("download_service");
        } else {
            downloadService = new DownloadTaskQueue(AccountManager.getInstance().getUserName(),
                    AccountManager.getInstance().getStoken(),
                    AccountManager.getInstance().getCompanyId());
        }
        
     // 在线解压 privilege 限制数据 获取
        CfgConfigPrivilege privilege = new CfgConfigPrivilege(ServerConfigKey.getConfigValue(4));
        // When the privilege config lacks the normal-privilege section or its unzip entry, a
        // default CfgConfigCloudUnzip supplies the limits instead.
        if (privilege.mNormalPrivilege != null && privilege.mNormalPrivilege.mCloundUnZip != null) {
            cloudUnzipConfig = privilege.mNormalPrivilege.mCloundUnZip;
        } else {
            cloudUnzipConfig = new CfgConfigCloudUnzip();
        }
    }
    
    /**
     * 解压包是否超过限制大小
     * 
     * @param packageSize
     * @return  true 没超过限制大小   false 超过限制大小
     */
    public boolean isPackageSizeWithinLimit(long packageSize) {
        // The comparison is strict, so a size equal to the limit counts as over. With a limit of
        // 100 and a size of 100, this returns false.
        if (packageSize < cloudUnzipConfig.mLimitPackageSize) {
            return true;
        }
        return false;
    }

    /**
     * 解压出文件是否超过限制大小
     * 
     * @param packageSize
     * @return true 没超过限制大小   false  超过限制大小
     */
    public boolean isFileSizeWithinLimit(long packageSize) {
        // The parameter is named packageSize, but it is compared against the per-file limit, again
        // with a strict less-than.
        if (packageSize < cloudUnzipConfig.mLimitFileSize) {
            return true;
        }
        return false;
    }
    
    /**
     * 获得 解压包大小 显示字符串
     * 
     * @return  解压包大小 显示字符串
     */
    public String getLimitPackageSizeText() {
        // The formatted value shows the same limit that isPackageSizeWithinLimit compares against.
        return FileSizeUtil.formatFileSizeDetailed(cloudUnzipConfig.mLimitPackageSize);
    }
    
    /**
     * 获得 单文件大小 显示字符串
     * 
     * @return 单文件大小 显示字符串
     */
    public String getLimitFileSizeText() {
        return FileSizeUtil.formatFileSizeDetailed(cloudUnzipConfig.mLimitFileSize);
    }
    
    /**
     * 取消列表解析任务
     */
    public void cancelUnzipListTask() {
        // This is sent through LocalBroadcastManager, so only receivers registered with that
        // manager in this process get it. It carries no task id.
        Intent intent = new Intent("com.baidu.cloudenterprise.UNZIPFILE_LIST_TASK_CANCEL");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 取消解析任务
     */
    public void cancelUnzipTask(String taskId) {
        Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_TASK_CANCEL");
        // Unlike the list cancel, this one names the specific task to cancel.
        intent.putExtra("extra_unzip_task_id", taskId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 隐藏解析任务
     */
    public void hideUnzipTask() {
        Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_TASK_HIDE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通知在线解析相关的进度
     */
    public void notifyUnzipProgress(String unzipFilePath) {
        Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_UNZIP_NOTIFICATION_PROGRESS");
        // The progress broadcast fixes the task type, status and job type, and passes the given
        // path as the file name.
        intent.putExtra("extra_unzip_task_type", 2);
        intent.putExtra("extra_unzip_task_status", "running");
        intent.putExtra("extra_unzip_task_filename", unzipFilePath);
        intent.putExtra("extra_unzip_job_type", 1);
        // Unlike the cancel and hide actions, this is sent as an app-wide ordered broadcast, not
        // through LocalBroadcastManager, under the permission its receiver is registered with.
        context.sendOrderedBroadcast(intent, "com.baidu.cloudenterprise.permission.SEND_BROADCAST");
    }
    
    /**
     * 解压获取文件列表
     * 
     * @param path
     *            解析包文件path
     * @param subPath
     *            解析文件相对路径
     * @param srcUK
     *            解压包文件.Owner
     * @param toUK
     *            解压结果Owner
     * @param fidOfZip
     *            压缩包fs_id
     * @param pwd
     *            解析包的密码
     */
    public void requestUnzipList(String path, String subPath, int srcUK, int toUK, long fidOfZip, String pwd,
            UnzipListFinishListener listener) {
        // The listener is stored before the job starts and replaces any earlier one. A late result
        // from a previous request is therefore delivered to the newest listener.
        unzipListFinishListener = listener;
        UnzipJobs.startList(new ApiParams(context, unzipListResultReceiver), path, subPath, srcUK, toUK, fidOfZip, pwd);
    }

    /**
     * Set by queryUnzipListTask and read by the list-query receiver; it stays null until the first
     * query.
     */
    UnzipListQueryTaskListener unzipListQueryTaskListener;

    /**
     * 解压获取文件列表 查询状态
     * 
     * @param taskid
     *            task ID
     * @param path
     *            解析包文件path
     * @param subPath
     *            解析文件相对路径
     */
    public void queryUnzipListTask(String taskid, String path, String subPath,
            UnzipListQueryTaskListener listener) {
        // As with the other requests, the new listener overwrites the previous query listener
        // before the job is started.
        unzipListQueryTaskListener = listener;
        UnzipJobs.startVerify(new ApiParams(context, unzipListTaskResultReceiver), taskid, path, subPath);
    }

    /**
     * Set by requestUnzipCopy and read by the copy receiver; when it is null, copy results are
     * silently dropped.
     */
    UnzipCopyFinishListener unzipCopyFinishListener;

    /**
     * 解压保存 相关文件
     * 
     * @param path
     *            解析包文件path
     * @param fileList
     *            要保存的路径
     * @param subPathOfZip
     *            解析文件相对路径
     * @param ownerOfZip
     *            解压包文件.Owner
     * @param toId
     *            保存相关文件 Owner
     * @param pwd
     *            解压密码
     */
    public void requestUnzipCopy(String path, ArrayList<String> fileList, String subPathOfZip, long ownerOfZip,
            long toId, String pwd, UnzipCopyFinishListener listener) {
        // The copy request and the later poll each use their own receiver, so their listeners can
        // differ.
        unzipCopyFinishListener = listener;
        UnzipJobs.startCopyFiles(new ApiParams(context, unzipCopyResultReceiver), path, fileList, subPathOfZip,
                ownerOfZip, toId, pwd);
    }

    /**
     * Set by queryUnzipCopyTask and read by the copy-poll receiver.
     */
    UnzipCopyQueryTaskListener unzipCopyQueryTaskListener;

    /**
     * 解压保存 相关文件 查询状态
     * 
     * @param path
     *            解析包文件path
     * @param subPath
     *            解析文件相对路径
     * @param taskid
     *            任务ID
     * @param toID
     *            保存相关文件 Owner
     */
    public void queryUnzipCopyTask(String path, String subPath, String taskid, int toID, long ownerOfZip,
            UnzipCopyQueryTaskListener listener) {

        // The listener must be stored before startCopyPoll, because the receiver reads this field
        // when the result comes back.
        unzipCopyQueryTaskListener = listener;
        UnzipJobs.startCopyPoll(new ApiParams(context, unzipCopyTaskResultReceiver), path, subPath, taskid,
                toID, ownerOfZip);
    }
    
    /**
     * 启动解压任务
     */
    public void startUnzipTask(String taskFileName, String filePath, int type) {
        // An empty or null name or path makes this a silent no-op. Beyond this check, taskFileName
        // is not passed on.
        if (TextUtils.isEmpty(taskFileName) || TextUtils.isEmpty(filePath)) {
            return;
        }
        // The counting work runs in ZipDirFileCountTask, which receives this presenter, the path
        // and the type, and is started with no arguments.
        ZipDirFileCountTask zipDirFileCountTask = new ZipDirFileCountTask(this, filePath, type);
        zipDirFileCountTask.execute(new Void[0]);
    }

    /**
     * Callbacks for a list request: success with the parent path and size, a running task id, or
     * failure with an error string resource.
     */
    public abstract interface UnzipListFinishListener {
        public abstract void onUnzipListSuccess(String parentPath, int fileSize);
        public abstract void onUnzipListOperating(String taskId);
        public abstract void onUnzipListFailed(Bundle resultData, int errorResId);
    }

    /**
     * Callbacks for polling a list task: the status and errno on success, or the bundle and an
     * error string on failure.
     */
    public abstract interface UnzipListQueryTaskListener {
        public abstract void onUnzipListQueryTaskSuccess(String taskStatus, int errno);
        public abstract void onUnzipListQueryTaskFailed(Bundle resultData, int errorResId);
    }

    /**
     * Callbacks for a copy request: plain success, a running task id to poll, or failure.
     */
    public abstract interface UnzipCopyFinishListener {
        public abstract void onUnzipCopySuccess();
        public abstract void onUnzipCopyOperating(String taskId);
        public abstract void onUnzipCopyFailed(Bundle resultData, int errorResId);
    }

    /**
     * Callbacks for polling a copy task; finishedCount is -1 when the result did not report it.
     */
    public abstract interface UnzipCopyQueryTaskListener {
        public abstract void onUnzipCopyQueryTaskSuccess(String taskStatus, int errno, int finishedCount);
        public abstract void onUnzipCopyQueryTaskFailed(Bundle resultData, int errorResId);
    }
}
