/*
 * Dialog callbacks for deleting the invite link. Confirm queues a delete job whose result goes to
 * a receiver bound to the fragment, and records a statistics event. Cancel only dismisses the
 * dialog.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Dialog;
import android.os.Handler;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

class DeleteInviteLinkDialogListener implements DialogCtrListener {
    final ShowInviteLinkFragment fragment;
    final Dialog dialog;

    DeleteInviteLinkDialogListener(ShowInviteLinkFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // The receiver holds this fragment weakly, and its Handler uses the calling thread's
        // looper.
        ShowInviteLinkFragment.DeleteInviteLinkResultRececiver deleteInviteLinkResultRececiver =
                new ShowInviteLinkFragment.DeleteInviteLinkResultRececiver(fragment, new Handler());
        // The job is queued, so onConfirm returns before the deletion finishes, and it does not
        // dismiss the dialog itself.
        TeamAdminJobs.enqueueDeleteInvite(
                new ApiParams(fragment.getActivity(), deleteInviteLinkResultRececiver));
        StatisticsReporter.getInstance().record("delete_invite_link_users");
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
