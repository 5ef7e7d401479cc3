/*
 * Turns the result of a feedback send into a message on the download list. Action 1 shows a
 * success toast. Action 2 shows a network toast unless the error code in the bundle is 2247, in
 * which case the fragment's showFeedbackTooMuchDialog opens.
 */
package com.baidu.cloudenterprise.transfer;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

class DownloadListFragment$SendFeedbackResultReceiver extends WeakRefResultReceiver<DownloadListFragment> {

    public DownloadListFragment$SendFeedbackResultReceiver(DownloadListFragment context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onResult(DownloadListFragment context, int action, Bundle result) {
        // Any action other than 1 or 2 is ignored.
        switch (action) {
            case 1:
                // 反馈成功提示成功
                ToastUtils.showToast(R.string.send_feedback_success);
                break;
            case 2:
                if (ResultUtils.hasNetworkError(result)) {
                    ToastUtils.showToast(R.string.network_exception_message);
                } else {
                    // 已经大于发送最大条数则提示需要联系管理员
                    if (result.getInt("com.baidu.cloudenterprise.ERROR", 0) == 2247) {
                        context.showFeedbackTooMuchDialog();
                    } else {
                        // 其他错误提示失败
                        ToastUtils.showToast(R.string.network_exception_message);
                    }
                }
                break;
        }
    }
};
