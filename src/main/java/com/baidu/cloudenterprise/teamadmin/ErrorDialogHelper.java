/*
 * Turns two error codes into a one-button message dialog, or reports that it did not handle them.
 * Code -10 chooses between the space_full strings, optionally including an available-quota phrase.
 * Code 431 chooses between the too_much strings. Within each code, quota picks the no_update or
 * the update wording. Any other code, or a missing or finishing activity, returns false with no
 * dialog, so the caller must handle the error itself.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * 显示错误对话框
 */
public class ErrorDialogHelper {
    /**
     * 当前activity
     */
    private final Activity activity;

    /**
     * 构造方法
     * @param activity activity
     */
    public ErrorDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 根据错误类型弹出消息提示框
     * @param errorType 错误码
     * @param quota 为0时显示未更新的提示，否则显示已更新的提示
     * @param availableQuota 可用配额，小于0时不显示
     * @return true：处理；false；未处理
     */
    public boolean showErrorDialog(int errorType, int quota, int availableQuota) {
        // No dialog is built for a null or finishing activity, and false tells the caller that
        // nothing was shown.
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder();
        String title = activity.getResources().getString(R.string.dialog_error_title);
        String message = "";
        if (errorType == -10) {
            String strAvailableQuota = "";
            // A negative availableQuota leaves the phrase as an empty string in the message. For
            // example, availableQuota 5 formats the available_quota string with 5 and passes the
            // result into the message string.
            if (availableQuota >= 0) {
                strAvailableQuota = String.format(
                        activity.getResources().getString(R.string.available_quota), availableQuota);
            }
            // Only quota 0 selects the no_update wording; every other value, including a negative
            // one, selects the update wording.
            if (quota == 0) {
                message = activity.getResources().getString(
                        R.string.dialog_error_space_full_no_update, strAvailableQuota);
            } else {
                message = activity.getResources().getString(
                        R.string.dialog_error_space_full_update, strAvailableQuota);
            }
        } else if (errorType == 431) {
            if (quota == 0) {
                message = activity.getResources().getString(R.string.dialog_error_too_much_no_update);
            } else {
                message = activity.getResources().getString(R.string.dialog_error_too_much_update);
            }
        } else {
            // Unknown codes return before any dialog is created.
            return false;
        }

        baseDialogBuilder.createMessageDialog(
                activity, title, message,
                activity.getResources().getString(R.string.ok_known), null);
        // ErrorDialogListener's callbacks are empty, so no extra action follows confirm or cancel.
        baseDialogBuilder.setListener(new ErrorDialogListener(this));
        return true;
    }
}
