/*
 * Receives the result of the quota request that PersonalCenterFragment.getCapacity starts, holding
 * the fragment only weakly through WeakRefResultReceiver. It writes straight into the fragment's
 * package-private fields mQuotaDetail, mProgressDrawable and isGetQuotaSuccess. Result code 1
 * means success and hands the QuotaBean to resetProgress. Result code 2 means failure and shows an
 * error summary in red with an empty bar.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

class GetQuotaResultReceiver extends WeakRefResultReceiver<PersonalCenterFragment> {
    public GetQuotaResultReceiver(PersonalCenterFragment obj, Handler handler) {
        super(obj, handler);
    }

    @Override
    protected void onResult(PersonalCenterFragment obj, int resultCode, Bundle resultData) {
        // By the time the result arrives, the fragment may be gone, detached or inside a finishing
        // activity; touching its views then would fail, so the result is dropped.
        if (obj == null || obj.getActivity() == null
                || obj.getActivity().isFinishing()) {
            return;
        }

        switch (resultCode) {
            case 1:
                // 成功
                obj.isGetQuotaSuccess = true;
                // The parcelable may be missing; resetProgress then shows read_quota_failed
                // instead of a bar.
                QuotaBean quota = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                obj.mQuotaDetail.setTextColor(ContextCompat
                        .getColor(obj.getContext(), R.color.gray_sub));
                obj.resetProgress(quota);
                break;

            case 2:
                // 失败
                if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
                    int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                    // When ErrorCodeHandler reports the code as handled, the quota text is left
                    // untouched.
                    if (ErrorCodeHandler.handleErrorCode(errorCode)) {
                        return;
                    }
                }

                // Once any fetch has succeeded, later failures keep the last good quota on screen
                // instead of replacing it with the error text.
                if (obj.isGetQuotaSuccess) {
                    return;
                }

                if (resultData.containsKey("com.baidu.cloudenterprise.ERROR_NETWORK")) {
                    boolean hasNetworkError = resultData
                            .getBoolean("com.baidu.cloudenterprise.ERROR_NETWORK");
                    if (hasNetworkError) {
                        // The toast appears only when the network flag is present and true; other
                        // failures go straight to the error text.
                        ToastUtils.showToast(R.string.network_exception_message);
                    }
                }
                obj.isGetQuotaSuccess = false;
                obj.mQuotaDetail.setText(String.format(obj.getResources().
                        getString(R.string.quota_details), obj.getResources()
                        .getString(R.string.settings_summary_get_netdisk_error)));
                obj.mQuotaDetail.setTextColor(ContextCompat
                        .getColor(obj.getContext(), R.color.red));
                // Empties the bar so it agrees with the error text shown above it.
                obj.mProgressDrawable.setProgress(0);
                break;
        }
    }
}
