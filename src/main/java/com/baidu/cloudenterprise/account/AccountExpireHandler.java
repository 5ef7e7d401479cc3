/*
 * Maps server error codes to account-expiry handling. Code -6 builds a non-cancelable expiry
 * dialog over the top activity; when there is no usable activity, it posts an ongoing notification
 * and logs out, but only if the app is in the background. Code -25 is only reported as handled.
 * The dialog lives in a static field so repeated -6 codes do not stack dialogs, and its confirm
 * button leads through AccountExpireListener back to relogin.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.utils.AppUtils;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * 处理服务端返回的账号到期等错误码
 */
public class AccountExpireHandler {

    /**
     * Static so every handler instance sees the same dialog when checking for duplicates. Holds
     * the last dialog built, which may already be dismissed.
     */
    private static Dialog expireDialog;

    /**
     * 如果到期窗已经在显示，则不再重复弹出
     *
     * @return 错误码是否已被处理
     */
    public synchronized boolean handleExpireCode(int errno) {
        // Synchronized on this instance, so two -6 codes arriving together on one handler cannot
        // both pass the isShowing check. Returns true for -6 and -25 and false for any other code,
        // leaving those to the caller.
        switch (errno) {
            case -6:
                // 账号到期
                Activity activity = BaseActivity.getTopActivity();
                // A dialog owned by another activity is dismissed, so the check below treats it as
                // not showing and rebuilds it on the activity now in front.
                if (expireDialog != null && expireDialog.getOwnerActivity() != activity) {
                    expireDialog.dismiss();
                }

                if (expireDialog == null || !expireDialog.isShowing()) {
                    // A null or finishing top activity cannot host a dialog, so control falls to
                    // the notification path instead.
                    if (activity != null && !activity.isFinishing()) {
                        BaseDialogBuilder builder = new BaseDialogBuilder();
                        expireDialog = builder.createDialog(activity, R.string.account_expire_title
                                , R.string.account_expire_text, R.string.ok, -1);
                        // Neither back nor an outside touch closes it, so the confirm button is
                        // the way out.
                        expireDialog.setCancelable(false);
                        builder.setListener(new AccountExpireListener(this, activity));
                        expireDialog.setCanceledOnTouchOutside(false);
                    } else {
                        showExpireDialog();
                    }
                }
                return true;
            case -25:
                return true;
        }

        return false;
    }

    /**
     * Called from the dialog's confirm callback; logs out with the true flag, passing the activity
     * the dialog was built on.
     */
    void relogin(Activity activity) {
        new AccountLogoutHelper().logout(activity, true);
    }

    public void showExpireDialog() {
        // Acts only when the app is in the background; in the foreground with no usable activity
        // nothing happens, yet -6 is still reported as handled.
        if (!AppUtils.isAppInForeground()) {
            Context context = BaseApplication.getContext();
            NotificationHelper.showOngoingNotice(context, context.getResources().getString(R.string.account_expire_title),
                    context.getResources().getString(R.string.account_expire_text));
            new AccountLogoutHelper().logout(context, false);
        }
    }

}
