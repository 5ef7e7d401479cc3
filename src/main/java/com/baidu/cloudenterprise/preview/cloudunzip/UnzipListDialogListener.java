/*
 * Button handler for the archive-listing progress dialog. Both buttons cancel the listing task,
 * stop the dialog's transport animation and finish the activity; confirm also saves the listing
 * task's info first.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class UnzipListDialogListener
    implements DialogCtrListener {
    final UnzipShowDialogActivity activity;

    UnzipListDialogListener(UnzipShowDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.mCloudUnzipPresenter.cancelUnzipListTask();
        activity.endTransportAnim(activity.mUnzipListDialog);
        activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.mCloudUnzipPresenter.cancelUnzipListTask();
        // Saving happens after the task is cancelled and before the animation stops and the
        // activity finishes.
        activity.saveUnzipListTaskInfo();
        activity.endTransportAnim(activity.mUnzipListDialog);
        activity.finish();
    }
}
