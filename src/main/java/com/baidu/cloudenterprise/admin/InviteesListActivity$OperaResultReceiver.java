/*
 * Handles the result of an invitee operation such as pass or delete. It always hides the progress
 * dialog first. On result code 1 it refetches the invitee list through the activity's list
 * receiver and logs a statistics event for a pass or a delete. On any other code it shows an error
 * toast, or leaves the error to handler g or b_2.a.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.b_2;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class InviteesListActivity$OperaResultReceiver extends WeakRefResultReceiver<InviteesListActivity> {
    public InviteesListActivity$OperaResultReceiver(InviteesListActivity target, Handler handler) {
        super(target, handler);
    }

    @Override
    protected void a(InviteesListActivity target, int resultCode, Bundle resultData) {
        if (target == null || target.isFinishing()) {
            return;
        }
        target.dismissLoadingDialog();
        // The value compared below matches OPERA_PASS (0) and OPERA_DELETE (3).
        int result = resultData.getInt("com.baidu.cloudenterprise.RESULT");
        if (resultCode == 1) {
            // 再拉取一次邀请列表
            com.baidu.cloudenterprise.admin.api.b.a(new com.baidu.cloudenterprise.base.api.d(target,
                                                       target.mResultReceiver),
                                                       com.baidu.cloudenterprise.admin.storage.db.b.b);
            if (result == 0) {
                // 审批通过，记录统计事件
                com.baidu.cloudenterprise.admin.api.b.a(new com.baidu.cloudenterprise.base.api.d(target, null));
                com.baidu.cloudenterprise.statistics.d.a().a("invitees_pass_success");
            } else if (result == 3) {
                // 记录删除成功的统计事件
                com.baidu.cloudenterprise.statistics.d.a().a("invitees_delete_success");
            }
        } else {
            // Network errors, as judged by g.a, get the network toast before any server error code
            // is looked at.
            if (com.baidu.cloudenterprise.base.api.g.a(resultData)) {
                com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.network_exception_message);
            } else if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
                int error = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                int subError = resultData.getInt("com.baidu.cloudenterprise.RESULT");
                int subError2 = resultData.getInt("com.baidu.cloudenterprise.RESULT_2");
                g handler = new g(target);
                // The generic failure toast is shown only when neither g nor b_2.a claims the
                // error.
                if (!handler.a(error, subError, subError2) && !b_2.a(error)) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.toast_invite_fail);
                }
            } else {
                com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.toast_invite_fail);
            }
        }
    }
}
