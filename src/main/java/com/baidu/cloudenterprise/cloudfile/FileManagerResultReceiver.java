/*
 * Receives result broadcasts from a background move, delete or copy task and drives
 * FileManagerProgressActivity from them. Each broadcast carries a FileManagerBroadcastBean, and
 * onReceive stores its progress on the activity. By status it then updates the percent text,
 * toasts and finishes on success, or on failure picks one outcome: a space-full dialog, an
 * enterprise-space-full dialog, a network error dialog, a jump to the duplicate-file or
 * missing-file page, or a failure toast. The helpers read the activity's mTaskType and dismiss its
 * mProgressDialog before a dialog appears, and the dialog listeners finish the activity when
 * confirmed.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.EnterpriseInfo;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerBroadcastBean;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * 后台文件管理任务结果接收器。
 * 任务类型：0 移动，1 删除，3 复制
 */
class FileManagerResultReceiver extends BroadcastReceiver
{
    /**
     * Set to false after the first broadcast, so file-manager notifications are cancelled once per
     * receiver.
     */
    private boolean isFirstResult = true;

    final FileManagerProgressActivity activity;

    FileManagerResultReceiver(FileManagerProgressActivity activity)
    {
        this.activity = activity;
    }

    private void showSuccessToast(Context context)
    {
        // Task types 0, 1 and 3 each have a toast; any other type shows nothing.
        switch (activity.mTaskType)
        {
            case 0:
                ToastUtils.showToast(context, R.string.filemanager_move_sucess);
                break;
            case 1:
                ToastUtils.showToast(context, R.string.filemanager_delete_sucess);
                break;
            case 3:
                ToastUtils.showToast(context, R.string.filemanager_copy_sucess);
                break;
        }
    }

    private void showFailureToast(Context context)
    {
        switch (activity.mTaskType)
        {
            case 0:
                ToastUtils.showToast(context, R.string.filemanager_move_failed_title);
                break;
            case 1:
                ToastUtils.showToast(context, R.string.filemanager_delete_failed_title);
                break;
            case 3:
                ToastUtils.showToast(context, R.string.filemanager_copy_failed_title);
                break;
        }
    }

    /**
     * 当目标空间不足时弹出提示对话框
     */
    private void showSpaceFullDialog(FileManagerBroadcastBean bean)
    {
        // The progress dialog is dismissed first so the result dialog is not shown under it.
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
        {
            activity.mProgressDialog.dismiss();
        }

        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();
        String dialogTitle;
        String dialogMessage;

        switch (activity.mTaskType)
        {
            case 0:
                dialogTitle = activity.getString(R.string.filemanager_move_space_full_title);
                // Owner label: a null name gives other_user with an empty name, a name equal to
                // the current nickname gives "you", and any other name gives other_user with that
                // name.
                dialogMessage = activity.getString(
                        R.string.filemanager_move_space_full_content,
                        bean.destOwnerName == null ? activity.getString(R.string.other_user, "") :
                                (bean.destOwnerName.equals(AccountManager.getInstance().getNickName()) ?
                                        activity.getString(R.string.you) :
                                        activity.getString(R.string.other_user, bean.destOwnerName)));
                break;
            case 3:
                dialogTitle = activity.getString(R.string.filemanager_copy_space_full_title);
                dialogMessage = activity.getString(
                        R.string.filemanager_copy_space_full_content,
                        bean.destOwnerName == null ? activity.getString(R.string.other_user, "") :
                                (bean.destOwnerName.equals(AccountManager.getInstance().getNickName()) ?
                                        activity.getString(R.string.you) :
                                        activity.getString(R.string.other_user, bean.destOwnerName)));
                break;
            // Delete and unknown types get only a toast here; no dialog is built and the activity
            // is not finished.
            default:
                ToastUtils.showToast(R.string.no_space_toast_msg);
                return;
        }

        Dialog dialog = dialogBuilder.createMessageDialog(activity, dialogTitle, dialogMessage,
                activity.getString(R.string.filemanager_i_know), null);
        // SpaceFullDialogListener finishes the activity on confirm and does nothing on cancel.
        dialogBuilder.setListener(new SpaceFullDialogListener(this, dialog));
    }

    /**
     * 当目标企业空间不足时弹出提示对话框
     */
    private void showEnterpriseSpaceFullDialog()
    {
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
        {
            activity.mProgressDialog.dismiss();
        }

        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();
        String dialogTitle;
        String dialogMessage;

        switch (activity.mTaskType)
        {
            case 0:
                dialogTitle = activity.getString(R.string.filemanager_move_enterprise_space_full_title);
                break;
            case 3:
                dialogTitle = activity.getString(R.string.filemanager_copy_enterprise_space_full_title);
                break;
            default:
                ToastUtils.showToast(R.string.enterprise_no_space_toast_msg);
                return;
        }
        // Members get the fixed admin_upgrade_service text; others get a text filled in with the
        // creator's name.
        if (AccountManager.getInstance().isMember())
        {
            dialogMessage = activity.getString(R.string.admin_upgrade_service);
        }
        else
        {
            EnterpriseInfo enterpriseInfo = AccountManager.getInstance().getEnterpriseInfo();
            String phoneNumber = enterpriseInfo.getPhone();
            String adminName = enterpriseInfo.getCreatorName();
            // Label example: creator "A" with phone "100" gives "A(100)", an empty phone gives
            // "A", and a null creator gives "" whatever the phone.
            adminName = adminName == null ? "" :
                    (TextUtils.isEmpty(phoneNumber) ? adminName : adminName + "(" + phoneNumber + ")");

            dialogMessage = activity.getString(R.string.no_admin_upgrade_service, adminName);
        }

        Dialog dialog = dialogBuilder.createMessageDialog(activity, dialogTitle, dialogMessage,
                activity.getString(R.string.filemanager_i_know), null);
        dialogBuilder.setListener(new EnterpriseSpaceFullDialogListener(this, dialog));
    }

    /**
     * 网络异常时显示网络异常对话框
     */
    private void showNetworkErrorDialog()
    {
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
        {
            activity.mProgressDialog.dismiss();
        }
        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();
        String dialogMessage;

        switch (activity.mTaskType)
        {
            case 0:
                dialogMessage = activity.getString(R.string.filemanager_move_net_error);
                break;
            case 1:
                dialogMessage = activity.getString(R.string.filemanager_delete_net_error);
                break;
            case 3:
                dialogMessage = activity.getString(R.string.filemanager_copy_net_error);
                break;
            // Unknown types fall back to the generic network message but still get the dialog.
            default:
                dialogMessage = activity.getString(R.string.network_exception_message);
                break;
        }

        Dialog dialog = dialogBuilder.createMessageDialog(activity,
                activity.getString(R.string.network_exception), dialogMessage,
                activity.getString(R.string.filemanager_i_know), null);
        // NetworkErrorDialogListener finishes the activity on both confirm and cancel, unlike the
        // space-full listeners.
        dialogBuilder.setListener(new NetworkErrorDialogListener(this, dialog));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts that arrive while the activity is finishing are ignored, and they are not
        // aborted either.
        if (activity.isFinishing())
        {
            return;
        }

        if (isFirstResult)
        {
            NotificationHelper.cancelFileManagerNotifications(context);
        }
        isFirstResult = false;

        // Expects every broadcast to carry this extra; the bean and its taskStatus are read
        // without a null check.
        FileManagerBroadcastBean bean = intent.getParcelableExtra("extra_file_manager_result");
        String taskStatus = bean.taskStatus;
        // Stored before the switch, so the running branch formats this value as its percentage.
        activity.mProgress = bean.progress;
        String message = "progress " + activity.mProgress + " " + taskStatus;

        // A status other than these three strings changes nothing but the stored progress, and the
        // broadcast is still aborted.
        switch (taskStatus)
        {
            case "running":
                activity.mProgressText.setText(activity.getString(R.string.progress_percent,
                        activity.mProgress));
                break;
            case "success":
                showSuccessToast(context);
                activity.finish();
                break;
            case "failed":
                int failedType = bean.failedType;
                int failCount = bean.totalFailedCount;

                // Checks run in this order, so the error code wins over the failed type: taskError
                // -10 with failedType 2 still shows the space-full dialog, not the duplicate page.
                if (bean.taskError == -10)
                {
                    // 目标空间不足
                    showSpaceFullDialog(bean);
                }
                else if (bean.taskError == 2231)
                {
                    // 企业空间不足
                    showEnterpriseSpaceFullDialog();
                }
                else if (failedType == 4)
                {
                    // 网络异常
                    showNetworkErrorDialog();
                }
                else if (failCount > 0 || ErrorCodeHandler.handleErrorCode(bean.taskError))
                {
                    // failedType 2 opens the duplicate-file page; any other failedType here opens
                    // the missing-file page with bean.failedCount.
                    if (2 == failedType)
                    {
                        // 当有同名文件时，跳转到同名文件处理页面。
                        FileManagerDupFilesActivity.startActivity(activity,
                                bean.taskType);
                        activity.finish();
                    }
                    else
                    {
                        // 拷贝和移动文件列表中有不存在文件时，跳转到不存在列表页面。
                        FileManagerFileNotExistActivity.startActivity(activity, bean.taskType,
                                bean.failedType, bean.failedCount);
                        activity.finish();
                    }
                }
                else
                {
                    // Reached when no failed items are counted and handleErrorCode returns false.
                    showFailureToast(context);
                    activity.finish();
                }
                break;
        }

        // For an ordered broadcast, this stops it from reaching lower-priority receivers.
        abortBroadcast();
    }
}
