/*
 * Turns the result code of a delete task into feedback for an EditFilePresenter. Code 1 shows a
 * success toast and calls onDeleteSuccess(1). Code 2 calls onDeleteFailed(1) and then picks one
 * failure message from the result bundle. Code 3 means the delete was queued: it calls
 * onDeleteSuccess(3) and opens FileManagerProgressActivity with task type 1. The receiver reads
 * the presenter's view and activity fields directly.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.widget.ToastUtils;

class DeleteResultReceiver extends ResultReceiver {

    /**
     * Strong reference, unlike the move and copy receivers, which hold the presenter through
     * WeakRefResultReceiver; every branch below reaches the view and the activity through it.
     */
    final EditFilePresenter presenter;

    DeleteResultReceiver(EditFilePresenter presenter, Handler handler) {
        super(handler);
        this.presenter = presenter;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // When the view no longer returns an activity, the result is dropped, so no toast, view
        // callback or activity start runs.
        Activity activity = presenter.view.getActivity();
        if (activity == null) {
            return;
        }
        switch (resultCode) {
            case 1:
                ToastUtils.showToast(presenter.activity, R.string.file_delete_success);
                presenter.view.onDeleteSuccess(1);
                break;
            case 2:
                presenter.view.onDeleteFailed(1);

                // A network error short-circuits the branch: only the network toast is shown and
                // the error code is never read.
                boolean hasNetworkError = ResultUtils.hasNetworkError(resultData);
                if (hasNetworkError) {
                    ToastUtils.showToast(presenter.activity.getApplicationContext(), R.string.network_exception_message);
                    break;
                }
                // A bundle without the error key reads as 0, which skips the special cases and
                // goes to ErrorCodeHandler; the generic failure toast appears only when the
                // handler returns false.
                int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR", 0);
                if (errorCode == 3 /*ERROR_CODE_CLOUDFILE_MAX_NUM_LIMIT*/) {
                    // Falls back to 1000 when the bundle carries no limit, so the message would
                    // then read with 1000 as the maximum.
                    int maxNum = resultData.getInt("com.baidu.cloudenterprise.RESULT_FAILED",
                            1000);
                    ToastUtils.showToast(presenter.activity, presenter.activity.getString(R.string.filemanager_delete_failed_exceed_maxnum,
                            maxNum));
                    break;
                } else if (errorCode == 111) {
                    presenter.showTaskRunningDialog();
                    break;
                } else if (!ErrorCodeHandler.handleErrorCode(errorCode)) {
                    ToastUtils.showToast(presenter.activity, R.string.file_delete_failed);
                }
                break;
            case 3:
                presenter.view.onDeleteSuccess(3);
                Intent intent = new Intent(activity, FileManagerProgressActivity.class);
                intent.putExtra("extra_file_manager_task_type", 1);
                activity.startActivity(intent);
                break;
        }
    }
}
