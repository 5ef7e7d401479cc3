/*
 * Callback for the file conflict dialog. Confirm opens a screen for the conflict, and cancel marks
 * the operation done in FileManagerPrefs; both dismiss the dialog.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;

import com.baidu.cloudenterprise.cloudfile.storage.prefs.FileManagerPrefs;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class FileConflictDialogListener implements DialogCtrListener {

    final EditFilePresenter presenter;
    final int status;
    final int id;
    final int strategy;
    final Dialog dialog;
    final FileManagerPrefs callback;

    FileConflictDialogListener(EditFilePresenter presenter, int status, int id, int strategy,
            Dialog dialog, FileManagerPrefs callback) {
        this.presenter = presenter;
        this.status = status;
        this.id = id;
        this.strategy = strategy;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        // Status 2 opens the duplicate-files screen with only the id. Every other status opens the
        // not-exist screen with the id, status and strategy.
        if (status == 2) {
            FileManagerDupFilesActivity.startActivity(presenter.view.getActivity(), id);
        } else {
            FileManagerFileNotExistActivity.startActivity(presenter.view.getActivity(), id, status,
                    strategy);
        }
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        // The prefs are updated before the dialog closes.
        callback.markSuccess();
        dialog.dismiss();
    }

}
