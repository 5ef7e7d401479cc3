/*
 * Handles copy task results for a presenter that WeakRefResultReceiver holds and passes in. Each
 * handled code dismisses the progress dialog shown by copyTo. Code 1 calls onMoveFinished(1) and
 * shows a success toast. Code 2 selects a message: network error, item limit, a task already
 * running, two space-full codes, or else ErrorCodeHandler. Code 3 means the copy was queued and
 * opens FileManagerProgressActivity with task type 3. Copy reports through onMoveFinished as well,
 * so only the code tells the view what happened.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * handles the result of a copy task
 * 操作结果类型（type）：
 * （1）复制成功；（2）复制失败；（3）复制加入任务列表成功
 */
class EditFilePresenter$CopyResultReceiver extends WeakRefResultReceiver<EditFilePresenter> {

    /**
     * The presenter is held through WeakRefResultReceiver and passed to onResult.
     */
    public EditFilePresenter$CopyResultReceiver(EditFilePresenter ref, Handler handler) {
        super(ref, handler);
    }

    @Override
    protected void onResult(EditFilePresenter presenter, int resultCode, Bundle resultData) {
        String TAG2 = "MoveResultReceiver " + resultCode;
        IEditFileView presenterView = presenter.view;
        // Returns before any dialog call when the view or its activity is gone, so the progress
        // dialog is then left as it is.
        if (presenterView == null || presenterView.getActivity() == null) {
            return;
        }
        switch (resultCode) {
            case 1:
                presenter.progressDialog.dismiss();
                presenterView.onMoveFinished(1);
                ToastUtils.showToast(R.string.copy_success);
                break;
            case 2:
                // On a network error the dialog is dismissed and a toast shown, but onMoveFinished
                // is not called, so the view gets no finished callback in this case.
                boolean hasNetworkError = ResultUtils.hasNetworkError(resultData);
                if (hasNetworkError) {
                    presenter.progressDialog.dismiss();
                    ToastUtils.showToast(R.string.network_exception_message);
                    break;
                }
                presenter.progressDialog.dismiss();
                presenterView.onMoveFinished(2);
                // A missing error key reads as 0 and falls through to ErrorCodeHandler, which
                // decides whether the generic copy failure toast is needed.
                int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR", 0);
                if (errorCode == 3 /*ERROR_CODE_CLOUDFILE_MAX_NUM_LIMIT*/) {
                    // Falls back to 1000 when the bundle has no limit value; the number is
                    // formatted into the exceed-maximum string.
                    int maxNum = resultData.getInt("com.baidu.cloudenterprise.RESULT_FAILED",
                            1000);
                    ToastUtils.showToast(presenterView.getActivity().getString(
                            R.string.filemanager_copy_failed_exceed_maxnum, maxNum));
                    break;
                } else if (errorCode == 111) {
                    // A running task gets the presenter's modal dialog rather than a toast, and
                    // the break skips ErrorCodeHandler.
                    presenter.showTaskRunningDialog();
                    break;
                } else if (errorCode == -10) {
                    // Codes -10 and 2231 get their own space-full toasts and never reach
                    // ErrorCodeHandler.
                    ToastUtils.showToast(R.string.filemanager_copy_space_full_title);
                } else if (errorCode == 2231) {
                    ToastUtils.showToast(R.string.filemanager_copy_enterprise_space_full_title);
                } else if (!ErrorCodeHandler.handleErrorCode(errorCode)) {
                    ToastUtils.showToast(R.string.copy_failed);
                }
                break;
            case 3:
                presenter.progressDialog.dismiss();
                presenterView.onMoveFinished(3);
                Intent intent = new Intent(presenterView.getActivity(), FileManagerProgressActivity.class);
                // The task type differs per operation (0 for move, 1 for delete, 3 for copy), so
                // the progress screen is opened for the matching task.
                intent.putExtra("extra_file_manager_task_type", 3);
                presenterView.getActivity().startActivity(intent);
                break;
        }
    }
}
