/*
 * Dialog callbacks for a running delete task. Confirming finishes the progress activity and hands
 * its mProgress and mTaskType to a notification, so the delete stays visible outside the screen.
 * Cancelling does nothing.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class DeleteProgressDialogListener implements DialogCtrListener {

    final FileManagerProgressActivity activity;

    DeleteProgressDialogListener(FileManagerProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
        NotificationHelper.showFileManagerProgress(
                activity, activity.getString(R.string.filemanager_delete_running), activity.mProgress, activity.mTaskType);
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
