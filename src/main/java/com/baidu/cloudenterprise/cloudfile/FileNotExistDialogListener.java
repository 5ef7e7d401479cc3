/*
 * Dialog callbacks for the missing-file notice. Confirm does nothing. Cancel dismisses the dialog
 * and finishes the activity, then either continues to duplicate handling or records success in
 * FileManagerPrefs.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class FileNotExistDialogListener implements DialogCtrListener {

    final Dialog dialog;
    final FileManagerFileNotExistActivity activity;

    FileNotExistDialogListener(FileManagerFileNotExistActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // do nothing
    }

    @Override
    public void onCancel() {
        // close activity
        dialog.dismiss();
        activity.finish();

        // Failure type 3 opens the duplicate-files screen for the same task type and returns
        // before success is marked.
        if (activity.mFailedType == 3) {
            FileManagerDupFilesActivity.startActivity(activity, activity.mTaskType);
            return;
        }

        FileManagerPrefs fmSetting = new FileManagerPrefs();
        fmSetting.markSuccess();
    }
}
