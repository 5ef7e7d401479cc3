/*
 * Turns file-manager broadcasts carrying a FileManagerBroadcastBean into notifications or toasts.
 * Success gives a done notification and running gives a progress notification. Failure is sorted
 * first by taskError, then by failedType, then by the total failed count, which decides between a
 * toast and a failure notification. The private helpers map the task type to the matching string.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerBroadcastBean;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.ToastUtils;

public class FileManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        FileManagerBroadcastBean broadcastBean = intent
                .getParcelableExtra("extra_file_manager_result");
        String status = broadcastBean.taskStatus;
        int taskType = broadcastBean.taskType;
        int progress = broadcastBean.progress;

        String logMessage = "onReceive " + taskType + " " + status;

        // Comparing the constants first keeps a null status from throwing; a status other than the
        // three known values does nothing.
        if ("success".equals(status)) {
            NotificationHelper.showFileManagerDone(context, getSuccessText(context, taskType));
        } else if ("failed".equals(status)) {
            int failedType = broadcastBean.failedType;
            int taskError = broadcastBean.taskError;

            // taskError is checked before failedType: -10 takes the personal-space-full title,
            // 2231 the team-space-full title and 3 a max-files toast. These two notifications pass
            // no bean.
            if (taskError == -10) {
                NotificationHelper.showFileManagerFailure(context, getSpaceFullTitle(context, taskType),
                        "", null);
            } else if (taskError == 2231) {
                NotificationHelper.showFileManagerFailure(context,
                        getEnterpriseSpaceFullTitle(context, taskType), "",
                        null);
            } else if (taskError == 3) {
                ToastUtils.showToast(context, R.string.exceed_max_files_count);
            } else {
                // failedType 4 gets the network-error text, and the bean is passed along with it.
                if (failedType == 4) {
                    NotificationHelper.showFileManagerFailure(context, getNetErrorText(context,
                            taskType), "", broadcastBean);
                } else {

                    // With no counted failures, a toast takes the place of the notification and
                    // existing ones are cancelled. Otherwise the count is formatted into the text:
                    // a move with 3 failures uses filemanager_move_failed with 3.
                    if (broadcastBean.totalFailedCount <= 0) {
                        ToastUtils.showToast(context,
                                getFailedTitle(context, taskType));
                        NotificationHelper.cancelFileManagerNotifications(context);
                    } else {
                        NotificationHelper.showFileManagerFailure(context, getFailedText(context,
                                taskType, broadcastBean.totalFailedCount),
                                context.getString(R.string.filemanage_notifation_content),
                                broadcastBean);
                    }
                }
            }

        } else if ("running".equals(status)) {

            // The progress notification also receives taskType along with the percentage.
            NotificationHelper.showFileManagerProgress(context, getRunningText(context, taskType), progress,
                    taskType);

        }
    }

    /**
     * In all these helpers task type 3 is copy, 0 is move and 1 is delete; except in
     * getNetErrorText, an unknown type yields an empty string.
     */
    private String getRunningText(Context context, int taskType) {
        String msg = "";
        switch (taskType) {
            case 3:
                msg = context.getString(R.string.filemanager_copy_running);
                break;
            case 0:
                msg = context.getString(R.string.filemanager_move_running);
                break;
            case 1:
                msg = context.getString(R.string.filemanager_delete_running);
                break;
        }

        return msg;
    }

    private String getFailedText(Context context, int taskType, int failedCount) {
        String msg = "";
        switch (taskType) {
            case 3:
                msg = context.getString(R.string.filemanager_copy_failed, failedCount);
                break;
            case 0:
                msg = context.getString(R.string.filemanager_move_failed, failedCount);
                break;
            case 1:
                msg = context.getString(R.string.filemanager_delete_failed, failedCount);
                break;
        }
        return msg;
    }

    /**
     * fail title
     */
    private String getFailedTitle(Context context, int taskType) {
        String msg = "";
        switch (taskType) {
            case 3:
                msg = context.getString(R.string.filemanager_copy_failed_title);
                break;
            case 0:
                msg = context.getString(R.string.filemanager_move_failed_title);
                break;
            case 1:
                msg = context.getString(R.string.filemanager_delete_failed_title);
                break;
        }
        return msg;
    }

    /**
     * 私人空间已满 title
     */
    private String getSpaceFullTitle(Context context, int taskType) {
        String msg = "";
        switch (taskType) {
            case 3:
                msg = context.getString(R.string.filemanager_copy_space_full_title);
                break;
            case 0:
                msg = context.getString(R.string.filemanager_move_space_full_title);
                break;
            case 1:
                // Delete uses the general no-space message rather than a delete-specific title.
                msg = context.getString(R.string.no_space_toast_msg);
                break;
        }
        return msg;
    }

    /**
     * 团队空间已满 title
     */
    private String getEnterpriseSpaceFullTitle(Context context, int taskType) {
        String msg = "";
        switch (taskType) {
            case 3:
                msg = context.getString(R.string.filemanager_copy_enterprise_space_full_title);
                break;
            case 0:
                msg = context.getString(R.string.filemanager_move_enterprise_space_full_title);
                break;
            case 1:
                msg = context.getString(R.string.enterprise_no_space_toast_msg);
                break;
        }
        return msg;
    }


    /**
     * Unlike the other helpers, an unknown task type here still gets the generic network message.
     */
    private String getNetErrorText(Context context, int taskType) {
        String msg = "";
        switch (taskType) {
            case 3:
                msg = context.getString(R.string.filemanager_copy_net_error);
                break;
            case 0:
                msg = context.getString(R.string.filemanager_move_net_error);
                break;
            case 1:
                msg = context.getString(R.string.filemanager_delete_net_error);
                break;
            default:
                msg = context.getString(R.string.network_exception_message);
        }

        return msg;
    }

    private String getSuccessText(Context context, int taskType) {
        String msg = "";
        switch (taskType) {
            case 3:
                msg = context.getString(R.string.filemanager_copy_sucess);
                break;
            case 0:
                msg = context.getString(R.string.filemanager_move_sucess);
                break;
            case 1:
                msg = context.getString(R.string.filemanager_delete_sucess);
                break;
        }

        return msg;
    }
}
