/*
 * Dialog callbacks for one duplicate file. Each choice dismisses the dialog and may queue a
 * MoveCopyFile with the chosen operation into the activity's mMoveFiles. It then calls showNext
 * with the same cursor, the apply-to-all checkbox state and that operation, so the activity can
 * continue.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.cloudfile.api.model.MoveCopyFile;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.widget.dialog.ExpandDialogCtrListener;

class DupFilesDialogListener implements ExpandDialogCtrListener {

    final Dialog dialog;
    final boolean srcIsDir;
    final boolean destIsDir;
    final String srcPath;
    final String destPath;
    final long srcMtime;
    final long destMtime;
    final Cursor dupCursor;
    final CheckBox applyAllCheck;
    final FileManagerDupFilesActivity activity;

    DupFilesDialogListener(FileManagerDupFilesActivity activity, Dialog dialog, boolean srcIsDir, boolean destIsDir,
                           String srcPath, String destPath, long srcMtime, long destMtime, Cursor dupCursor,
                           CheckBox applyAllCheck) {
        this.activity = activity;
        this.dialog = dialog;
        this.srcIsDir = srcIsDir;
        this.destIsDir = destIsDir;
        this.srcPath = srcPath;
        this.destPath = destPath;
        this.srcMtime = srcMtime;
        this.destMtime = destMtime;
        this.dupCursor = dupCursor;
        this.applyAllCheck = applyAllCheck;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        // A folder on either side turns confirm into NEWCOPY; only two plain files get OVERWRITE.
        String dupOp = (srcIsDir || destIsDir) ? FileManagerTasks.NEWCOPY : FileManagerTasks.OVERWRITE;
        activity.mMoveFiles.add(new MoveCopyFile(srcPath, destPath, srcMtime, destMtime, dupOp));
        activity.showNext(dupCursor, applyAllCheck.isChecked(), dupOp);
    }

    @Override
    public void onNeutral() {
        // Always queues NEWCOPY regardless of the folder flags, and dismisses the dialog after
        // showNext rather than before it.
        activity.mMoveFiles.add(new MoveCopyFile(srcPath, destPath, srcMtime, destMtime, FileManagerTasks.NEWCOPY));
        activity.showNext(dupCursor, applyAllCheck.isChecked(), FileManagerTasks.NEWCOPY);
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        // Cancel queues nothing for this file and passes null as the operation.
        activity.showNext(dupCursor, applyAllCheck.isChecked(), null);
    }
}
