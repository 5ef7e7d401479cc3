/*
 * Handles unzip-task status broadcasts, branching on the task type and job type extras. A copy
 * task updates a file notification, a finished archive download starts a diff task, and a finished
 * archive save starts an unzip task. Failures in the two archive branches show a toast. Every
 * received intent is aborted at the end, whichever branch ran.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.preview.cloudunzip.io.UnzipJobs;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * 接收解压任务状态的广播，显示通知、提示或继续后续任务
 */
public class UnzipNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Missing int extras default to 0, so an intent with no type matches no branch and is only
        // aborted.
        int progress = intent.getIntExtra("extra_unzip_task_progress", 0);
        String taskId = intent.getStringExtra("extra_unzip_task_id");
        String status = intent.getStringExtra("extra_unzip_task_status");
        String filePath = intent.getStringExtra("extra_unzip_task_filename");
        int errno = intent.getIntExtra("extra_unzip_task_errno", 0);
        int type = intent.getIntExtra("extra_unzip_task_type", 0);
        int jobType = intent.getIntExtra("extra_unzip_job_type",0);
        String toPath = intent.getStringExtra("extra_unzip_task_topath");
        long toUk = intent.getLongExtra("extra_unzip_copy_to_uk",0L);
        String temp = "mUnzipNotificationReceiver progress: " + progress + " status: " + status + " name: " + filePath +
                " errno: " + errno + " toPath: " + toPath + " type: " + type + " job: " + jobType + " toUk: " + toUk;
        if (type == 2) {
            String title;
            boolean isOngoing = false;
            // Any status other than success or failed, including a missing one, is treated as in
            // progress and gives an ongoing notification.
            if ("success".equals(status)) {
                title = context.getString(R.string.unzip_file_copy_done_notification_title);
            } else if ("failed".equals(status)) {
                // UnzipErrorMessages picks the string resource from errno, and the copy-failed
                // title is passed in as the default.
                int msgID = UnzipErrorMessages.getErrorMessage(errno, R.string.unzip_file_copy_failed_notification_title);
                title = context.getString(msgID);
            } else {
                title = context.getString(R.string.unzip_file_copy_doing_notification_title);
                isOngoing =  true;
            }
            String content = context.getString(R.string.unzip_file_done_notification_content, filePath);
            // The destination path and uk go along with the title and content.
            NotificationHelper.showCloudFileNotice(context, title, content, isOngoing, toPath, toUk);
        } else if (type == 4 && jobType == 1) { //下载zip包完成监听
            if ("success".equals(status)) {
                // The count is -1 when the extra is absent and is passed to the diff task
                // unchanged.
                int successSize = intent.getIntExtra("extra_unzip_copy_success_file_size", -1);
                UnzipJobs.startDiffTask(new ApiParams(context), toPath, filePath,
                        4, null, successSize, 2);
            } else if ("failed".equals(status)) {
                int msgId = UnzipErrorMessages.getErrorMessage(errno, R.string.unzip_file_download_error);
                ToastUtils.showToast(context, msgId);
            }
        } else if (type == 4 && jobType == 2) { //保存zip包完成监听
            if ("success".equals(status)) {
                CloudUnzipPresenter presenter = new CloudUnzipPresenter(context);
                // Each broadcast makes a new presenter, which unzips the saved archive at filePath
                // into toPath.
                presenter.startUnzipTask(filePath, toPath, 1);
            } else if ("failed".equals(status)) {
                ToastUtils.showToast(context, R.string.unzip_file_download_error);
            }
        }
        // When the broadcast is ordered, this stops it from reaching lower-priority receivers.
        abortBroadcast();
    }

}
