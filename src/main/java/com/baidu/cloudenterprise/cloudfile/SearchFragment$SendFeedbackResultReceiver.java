package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.Callback;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * Handles the result of sending feedback from the search dialog. It closes or keeps the dialog and
 * runs the callback only on success.
 */
class SearchFragment$SendFeedbackResultReceiver extends WeakRefResultReceiver<SearchFragment> {
    private Callback callback;
    private BaseDialogBuilder dialogBuilder;

    public SearchFragment$SendFeedbackResultReceiver(SearchFragment owner, Handler handler, BaseDialogBuilder dialogBuilder, Callback callback) {
        super(owner, handler);
        this.callback = callback;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    protected void onResult(SearchFragment owner, int resultCode, Bundle resultData) {
        String logMessage = "SendFeedbackResultReceiver " + resultCode;
        switch (resultCode) {
            case 1:
                // Success closes the dialog, then runs the callback if one was given.
                this.dialogBuilder.dismiss();
                ToastUtils.showToast((int) R.string.send_feedback_success);
                if (this.callback != null) {
                    this.callback.invoke();
                }
                break;
            case 2:
                // On failure the loading state is cleared, but the dialog stays open unless error
                // 2247 arrives.
                this.dialogBuilder.hideLoading();
                if (ResultUtils.hasNetworkError(resultData)) {
                    ToastUtils.showToast((int) R.string.network_exception_message);
                } else if (resultData.getInt("com.baidu.cloudenterprise.ERROR", 0) == 2247) {
                    // Error 2247 replaces this dialog with the limit dialog and passes the same
                    // callback on.
                    this.dialogBuilder.dismiss();
                    owner.showFeedbackTooMuchDialog(this.callback);
                } else {
                    ToastUtils.showToast((int) R.string.network_exception_message);
                }
                break;
            default:
        }
    }
}
