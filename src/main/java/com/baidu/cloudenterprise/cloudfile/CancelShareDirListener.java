/*
 * Dialog listener for cancelling a shared directory. Confirming shows a loading dialog and queues
 * a share-to-users task for the activity's mFid and mShare, with a DeleteShareUserResultReceiver
 * to take the result. Cancelling only dismisses the dialog.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;

class CancelShareDirListener implements DialogCtrListener {
    final ShareDirSettingsActivity activity;
    final Dialog dialog;
    
    CancelShareDirListener(final ShareDirSettingsActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onConfirm() {
        // Confirming does not dismiss the dialog here. The loading dialog goes into the activity's
        // mCancelLoadingDialog field rather than a local, so code outside this listener can reach
        // it.
        activity.mCancelLoadingDialog = LoadingDialog.show(activity, R.string.cancel_share_dir_loading_text);
        ShareDirSettingsActivity.DeleteShareUserResultReceiver resultReceiver = 
                new ShareDirSettingsActivity.DeleteShareUserResultReceiver(activity, new Handler());
        FileTaskDispatcher.enqueueShareToUsers(new ApiParams(activity, resultReceiver), 
                activity.mFid, 1, activity.mShare, null);
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
