package com.baidu.cloudenterprise.share.qq;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Tells the user how a QQ share ended: one toast for sent, failed or cancelled.
 */
class QqShareUiListener implements IUiListener {

    final TencentShareHelper helper;

    QqShareUiListener(TencentShareHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onComplete(Object response) {
        ToastUtils.showToast(R.string.share_success);
    }

    @Override
    public void onError(UiError e) {
        ToastUtils.showToast(R.string.share_error);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(R.string.share_cancel);
    }
}
