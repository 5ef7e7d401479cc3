/*
 * Dialog callbacks for a running copy task. Confirming finishes the progress activity and posts a
 * notification with its mProgress and mTaskType, so the copy's progress is still shown there.
 * Cancelling does nothing.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class CopyProgressDialogListener implements DialogCtrListener {

    final FileManagerProgressActivity activity;

    CopyProgressDialogListener(FileManagerProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
        NotificationHelper.showFileManagerProgress(
                activity, activity.getString(R.string.filemanager_copy_running), activity.mProgress, activity.mTaskType);
    }

    @Override
    public void onCancel() {
        //do nothing
    }
}
