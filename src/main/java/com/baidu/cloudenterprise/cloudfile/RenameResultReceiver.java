/*
 * Maps rename task results to feedback. Code 1 calls onRenameSuccess(1) and shows a success toast.
 * Code 2 checks for a network error first, then reads the error code when the bundle has one: -8
 * means the name already exists, 111 means a task is running, and other codes go to
 * ErrorCodeHandler. A bundle without the key gives the generic failure toast. Code 3 reads a
 * description string and shows the try-later toast when RefreshResultHelper treats it as a list
 * action.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.RefreshResultHelper;
import com.baidu.cloudenterprise.widget.ToastUtils;

class RenameResultReceiver extends ResultReceiver {

    /**
     * Strong reference to the presenter; the toasts use its activity's application context.
     */
    final EditFilePresenter presenter;

    RenameResultReceiver(EditFilePresenter presenter, Handler handler) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1:
                presenter.view.onRenameSuccess(1);
                ToastUtils.showToast(presenter.activity.getApplicationContext(), R.string.rename_success);
                break;
            case 2:
                boolean hasNetworkException = ResultUtils.hasNetworkError(resultData);
                // A network error only shows the network toast; the error key is not examined.
                if (hasNetworkException) {
                    ToastUtils.showToast(presenter.activity.getApplicationContext(), R.string.network_exception_message);
                    break;
                }
                // Unlike the other receivers, which default a missing key to 0, this one checks
                // for the key, so a missing key gives the plain failure toast.
                if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
                    int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                    if (-8 == errorCode) {
                        ToastUtils.showToast(presenter.activity.getApplicationContext(), R.string.rename_failed_exist);
                    } else if (errorCode == 111) {
                        // Here a running task shows only a toast, while the move, copy and delete
                        // receivers open the presenter's dialog instead.
                        ToastUtils.showToast(R.string.filemanager_has_task_running);
                    } else if (!ErrorCodeHandler.handleErrorCode(errorCode)) {
                        // The generic failure toast appears only when ErrorCodeHandler returns
                        // false.
                        ToastUtils.showToast(R.string.rename_failed);
                    }
                } else {
                    ToastUtils.showToast(presenter.activity.getApplicationContext(), R.string.rename_failed);
                }
                break;
            case 3:
                String desc = resultData.getString("com.baidu.cloudenterprise.RESULT");
                // No toast is shown if the description is not a list action.
                if (RefreshResultHelper.isListAction(desc)) {
                    ToastUtils.showToast(R.string.is_refreshing_try_later);
                }
                break;
        }
    }
}
