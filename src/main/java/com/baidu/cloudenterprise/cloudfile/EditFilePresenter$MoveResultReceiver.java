/*
 * Handles move task results for a presenter that WeakRefResultReceiver holds and passes in. Each
 * handled code dismisses the progress dialog shown by moveTo. Code 1 calls onMoveFinished(1) and
 * shows a success toast. Code 2 selects a message from the result bundle. Code 3 means the move
 * was queued and opens FileManagerProgressActivity with task type 0. The flow mirrors the copy
 * receiver; one difference is that here the dialog is dismissed before the network-error check.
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
 * handles the result of a move task
 * 操作结果类型（type）：
 * （1）移动成功；（2）移动失败；（3）移动加入任务列表成功
 */
class EditFilePresenter$MoveResultReceiver extends WeakRefResultReceiver<EditFilePresenter> {

    /**
     * The presenter is held through WeakRefResultReceiver and passed to onResult.
     */
    public EditFilePresenter$MoveResultReceiver(EditFilePresenter ref, Handler handler) {
        super(ref, handler);
    }

    @Override
    protected void onResult(EditFilePresenter presenter, int resultCode, Bundle resultData) {
        String TAG2 = "MoveResultReceiver " + resultCode;
        IEditFileView presenterView = presenter.view;
        // If the view or its activity is gone the result is ignored, and the progress dialog is
        // not dismissed.
        if (presenterView == null || presenterView.getActivity() == null) {
            return;
        }
        switch (resultCode) {
            case 1:
                presenter.progressDialog.dismiss();
                presenterView.onMoveFinished(1);
                ToastUtils.showToast(R.string.move_success);
                break;
            case 2:
                // Dismissed ahead of the network check, so both failure paths close the dialog
                // from this single call.
                presenter.progressDialog.dismiss();
                // A network error only shows the network toast and breaks out; onMoveFinished(2)
                // is reached only for non-network failures.
                boolean hasNetworkError = ResultUtils.hasNetworkError(resultData);
                if (hasNetworkError) {
                    ToastUtils.showToast(R.string.network_exception_message);
                    break;
                }
                presenterView.onMoveFinished(2);
                // An absent error key yields 0, which skips the special cases and goes to
                // ErrorCodeHandler; the generic move failure toast shows only if the handler
                // returns false.
                int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR", 0);
                if (errorCode == 3 /*ERROR_CODE_CLOUDFILE_MAX_NUM_LIMIT*/) {
                    // Defaults to 1000 when the bundle lacks the limit; the value is formatted
                    // into the exceed-maximum message.
                    int maxNum = resultData.getInt("com.baidu.cloudenterprise.RESULT_FAILED",
                            1000);
                    ToastUtils.showToast(presenterView.getActivity().getString(R.string.filemanager_move_failed_exceed_maxnum, maxNum));
                    break;
                } else if (errorCode == 111) {
                    // A running task shows the presenter's dialog, and the break keeps
                    // ErrorCodeHandler from also reacting.
                    presenter.showTaskRunningDialog();
                    break;
                } else if (errorCode == -10) {
                    // Codes -10 and 2231 map to the personal and enterprise space-full toasts and
                    // bypass ErrorCodeHandler.
                    ToastUtils.showToast(R.string.filemanager_move_space_full_title);
                } else if (errorCode == 2231) {
                    ToastUtils.showToast(R.string.filemanager_move_enterprise_space_full_title);
                } else if (!ErrorCodeHandler.handleErrorCode(errorCode)) {
                    ToastUtils.showToast(R.string.move_failed);
                }
                break;
            case 3:
                presenter.progressDialog.dismiss();
                presenterView.onMoveFinished(3);
                Intent intent = new Intent(presenterView.getActivity(), FileManagerProgressActivity.class);
                // Task type 0 marks a move for the progress screen; copy sends 3 and delete sends
                // 1.
                intent.putExtra("extra_file_manager_task_type", 0);
                presenterView.getActivity().startActivity(intent);
                break;
        }
    }
}
