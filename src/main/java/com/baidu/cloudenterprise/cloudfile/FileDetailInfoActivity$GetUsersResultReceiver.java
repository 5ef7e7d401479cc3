/*
 * Delivers the result of the shared-members request that FileDetailInfoActivity.getSharedMembers
 * queues, and applies it to that activity. The activity arrives as onResult's first argument and
 * may be null. Result code 1 passes a non-empty member list to refreshUsers. Result code 2 shows a
 * toast on a network error and hands any error code to ErrorCodeHandler. Other codes are ignored.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareMembersInfo;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;

/**
 * 通过文件id，获取文件共享者信息的回调接口
 */
class FileDetailInfoActivity$GetUsersResultReceiver extends
        WeakRefResultReceiver<FileDetailInfoActivity> {

    public FileDetailInfoActivity$GetUsersResultReceiver(FileDetailInfoActivity reference,
            Handler handler) {
        super(reference, handler);
    }

    @Override
    protected void onResult(final FileDetailInfoActivity detailInfoActivity,
            int resultCode, Bundle resultData) {
        // A null or finishing activity gets no update, so a screen that is closing is not written
        // to.
        if (detailInfoActivity == null || detailInfoActivity.isFinishing()) {
            return;
        }
        switch (resultCode) {
        case 1:
            ArrayList<ShareMembersInfo> shareMembers = resultData
                    .getParcelableArrayList(
                            "com.baidu.cloudenterprise.RESULT");
            // A null or empty list leaves the three member text views as they are, rather than
            // blanking them.
            if (shareMembers != null && !shareMembers.isEmpty()) {
                detailInfoActivity.refreshUsers(shareMembers);
            }
            break;
        case 2:
            if (ResultUtils.hasNetworkError(resultData)) {
            	ToastUtils.showToast(R.string.network_exception_message);
            }
            // Error codes go to ErrorCodeHandler. Whether it returns true or not, the method ends
            // right after.
            if (resultData
                    .containsKey("com.baidu.cloudenterprise.ERROR")) {
                int error = resultData
                        .getInt("com.baidu.cloudenterprise.ERROR");
                if (ErrorCodeHandler.handleErrorCode(error)) {
                    return;
                }
            }
            break;
        default:
            break;
        }
    }
}
