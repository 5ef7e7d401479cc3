/*
 * Result listener for a share through the com.tencent.tauth SDK. It shows one toast per outcome:
 * success, error or cancel.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareLinkShareListener implements IUiListener {

    final ShareLinkActivity shareLinkActivity;

    ShareLinkShareListener(ShareLinkActivity activity) {
        shareLinkActivity = activity;
    }

    @Override
    public void onComplete(Object response) {
        // The response object is not read; any completion counts as success.
        ToastUtils.showToast(R.string.share_success);
    }

    @Override
    public void onError(UiError e) {
        // The error details in UiError are not shown; the same error toast appears for every
        // failure.
        ToastUtils.showToast(R.string.share_error);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(R.string.share_cancel);
    }

}
