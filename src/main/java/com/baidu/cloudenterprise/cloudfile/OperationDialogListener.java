/*
 * Handles the follow-up dialog of a rename. Confirm queues a transfer of the owner's path to the
 * stored path with the overwrite code, and the result goes to the owner's renameResultReceiver.
 * Cancel dismisses and clears the owner's category and loading dialogs.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

/**
 * 重命名操作后的后续操作.
 *
 */
class OperationDialogListener implements DialogCtrListener {
    final RenameFolderDialog owner;
    final BaseDialogBuilder dialog;
    final String path;
    
    OperationDialogListener(final RenameFolderDialog owner,final BaseDialogBuilder dialog,final String path) {
        this.owner = owner;
        this.dialog = dialog;
        this.path = path;
    }
    
    /**
     * 确定之后的后续操作.
     */
    @Override
    public void onConfirm() {
        NetworkChecker checker = new NetworkChecker(owner.activity);

        // The task is queued only when the network check passes. Otherwise no task starts and the
        // dialog is not put into its loading state.
        if (checker.checkNetworkAndNotify()) {
            dialog.showLoading();
            FileTaskDispatcher.enqueueTransfer(new ApiParams(owner.activity.getApplicationContext(),
                    owner.renameResultReceiver), owner.path, path, FileManagerTasks.OVERWRITE_CODE,
                    FileManagerTasks.FAIL, owner.ownerUk);
        }
    }

    /**
     * 取消的后续操作.
     */
    @Override
    public void onCancel() {
        if (owner.categoryDialog != null) {
            owner.categoryDialog.dismiss();
            owner.categoryDialog = null;
        }

        // Each field is nulled after dismissal so that a later cancel, or the other listener that
        // clears loadingDialog, does not dismiss it again.
        if (owner.loadingDialog != null) {
            owner.loadingDialog.dismiss();
            owner.loadingDialog = null;
        }
    }
}
