package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.ToastUtils;

/**
 * 取消共享回调
 */
class ShareDirSettingsActivity$DeleteShareUserResultReceiver extends
        WeakRefResultReceiver {

    @Override
    protected void onResult(Object result, int resultCode,
            Bundle resultData) {
        // The held object is cast back to the activity before the shared handling below.
        this.onCancelShareResult((ShareDirSettingsActivity)result, resultCode);
    }

    public ShareDirSettingsActivity$DeleteShareUserResultReceiver(ShareDirSettingsActivity activity, Handler handler) {
        super(activity, handler);
    }

    protected void onCancelShareResult(ShareDirSettingsActivity activity, int resultCode) {
        // Nothing happens once the activity is gone or finishing. The loading dialog is dismissed
        // for every result code.
        if (activity != null && !activity.isFinishing()) {
            if (activity.mCancelLoadingDialog != null && activity.mCancelLoadingDialog.isShowing()) {
                activity.mCancelLoadingDialog.dismiss();
            }
            switch (resultCode) {
                // 1 means the share was cancelled, so the page closes. 2 shows a failure toast and
                // keeps the page open. Any other code is ignored.
                case 1:
                    ToastUtils.showToast(R.string.toast_canceled_share_dir);
                    StatisticsReporter.getInstance()
                            .record("cancel_share_dir_success");
                    activity.finish();
                    break;
                case 2:
                    ToastUtils.showToast(R.string.cancel_share_failed);
                    break;
                default:
                    break;
            }
        }
    }
}
