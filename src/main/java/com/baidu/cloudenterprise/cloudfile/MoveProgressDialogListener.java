/*
 * Dialog callbacks for a running move task. Confirming finishes the progress activity and passes
 * its mProgress and mTaskType to a notification, so the move's progress is still shown. Cancelling
 * does nothing.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class MoveProgressDialogListener implements DialogCtrListener {

    final FileManagerProgressActivity activity;

    MoveProgressDialogListener(FileManagerProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
        NotificationHelper.showFileManagerProgress(
                activity, activity.getString(R.string.filemanager_move_running), activity.mProgress, activity.mTaskType);
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
