/*
 * Handles the result of the shared-member fetch that ShareDirSettingsActivity.getSharedUsers
 * starts, and updates that activity's empty view. Code 1 hides the view so the member lists loaded
 * from the database show through. Code 2 shows the error page. A null or finishing activity, or
 * any other code, leaves the screen as it is.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * 获取成员列表接口的回调
 */
class ShareDirSettingsActivity$GetUsersResultReceiver extends WeakRefResultReceiver<ShareDirSettingsActivity> {

    public ShareDirSettingsActivity$GetUsersResultReceiver(ShareDirSettingsActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    protected void onResult(ShareDirSettingsActivity activity, int resultCode,
            Bundle resultData) {
        if (activity != null && !activity.isFinishing()) {
            switch (resultCode) {
                case 1:
                    // 成员数据通过数据库加载显示
                    activity.mEmptyView.setVisibility(View.GONE);
                    break;
                case 2:
                    if (ResultUtils.hasNetworkError(resultData)) {
                        // The error page appears for any code 2; the toast is only added when the
                        // result bundle reports a network error.
                        ToastUtils.showToast(R.string.network_exception_message);
                    }
                    activity.showErrorPage();
                    break;
                default:
                    break;
            }
        }
    }
}
