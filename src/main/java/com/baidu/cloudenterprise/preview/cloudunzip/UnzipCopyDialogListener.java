/*
 * Button handler for the extract-copy progress dialog of UnzipShowDialogActivity. Either button
 * first stops the dialog's transport animation and ends by finishing the activity. What happens to
 * the running task in between depends on the button and, for confirm, on the activity's mType.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class UnzipCopyDialogListener
    implements DialogCtrListener {
    final UnzipShowDialogActivity activity;

    UnzipCopyDialogListener(UnzipShowDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.endTransportAnim(activity.mUnzipCopyDialog);
        activity.mCloudUnzipPresenter.cancelUnzipTask(activity.mCurrentTaskId);
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.endTransportAnim(activity.mUnzipCopyDialog);
        // Types 4 and 2 hide the task rather than cancel it, type 5 cancels it by id, and any
        // other type leaves the task untouched.
        if(activity.mType ==4) {
            activity.mCloudUnzipPresenter.hideUnzipTask();
        } else if(activity.mType ==5) {
            activity.mCloudUnzipPresenter.cancelUnzipTask(activity.mCurrentTaskId);
        } else if(activity.mType ==2) {
            activity.mCloudUnzipPresenter.hideUnzipTask();
            // Type 2 also posts a progress notification named after the archive file name taken
            // from mPath.
            activity.mCloudUnzipPresenter.notifyUnzipProgress(FileUtils.getFileName(activity.mPath));
        }
        activity.finish();
    }

}
