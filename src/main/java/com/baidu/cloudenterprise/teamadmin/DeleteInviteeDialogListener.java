/*
 * Confirmation callbacks for deleting one invitee. Confirm shows a loading dialog, queues an
 * OPERA_DELETE invite operation for this member's id with results sent to the activity's operation
 * receiver, and records a statistics event. Cancel does nothing.
 */
package com.baidu.cloudenterprise.teamadmin;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class DeleteInviteeDialogListener implements DialogCtrListener {
    final InviteesListActivity activity;
    final InviteMemberInfo info;

    DeleteInviteeDialogListener(InviteesListActivity activity, InviteMemberInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onConfirm() {
        // 展示loadingdialog
        activity.showLoadingDialog(R.string.is_refreshing);
        // The single id is wrapped in a one-element array because the operation takes an array of
        // ids.
        TeamAdminJobs.enqueueInviteOperation(new ApiParams(activity,
                        activity.mOperaResultReceiver), new String[]{info.memberId},
                InviteesListActivity.OPERA_DELETE);
        StatisticsReporter.getInstance().record("invitees_click_delete_btn");
    }

    @Override
    public void onCancel() {
        // Nothing to do.
    }
}
