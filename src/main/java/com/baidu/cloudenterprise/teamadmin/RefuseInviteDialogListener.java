/*
 * Confirmation callbacks for refusing an invitee from the detail fragment. Confirm switches the
 * fragment to loading mode 1, queues an OPERA_REFUSE operation for the member id with results sent
 * to the fragment's receiver, and records a statistics event. Cancel does nothing.
 */
package com.baidu.cloudenterprise.teamadmin;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class RefuseInviteDialogListener implements DialogCtrListener {
    final InviteesMemberUserFragment fragment;

    RefuseInviteDialogListener(InviteesMemberUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.switch2LoadingMode(1);
        // 发起拒绝申请的请求
        TeamAdminJobs.enqueueInviteOperation(
                new ApiParams(fragment.getContext(),
                        fragment.mOperaResultReceiver),
                new String[]{fragment.mMemberInfo.memberId}, InviteesListActivity.OPERA_REFUSE);
        StatisticsReporter.getInstance().record("invitees_click_refuse_btn");
    }

    @Override
    public void onCancel() {
        // Nothing to do.
    }
}
