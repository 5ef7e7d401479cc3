/*
 * Retry handler for loading the quota. It shows the activity's loading dialog and asks the
 * fragment to fetch the available quota again.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class QuotaRetryClickListener implements View.OnClickListener {
    final GenInviteLinkFragment.GetQuotaResultReceiver receiver;
    final InviteMembersActivity activity;
    final GenInviteLinkFragment fragment;

    QuotaRetryClickListener(GenInviteLinkFragment.GetQuotaResultReceiver receiver,
                            InviteMembersActivity activity, GenInviteLinkFragment fragment) {
        this.receiver = receiver;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // 点击重新加载按钮时，再次去获取quota
        activity.showLoadingDialog();
        // The dialog is shown before the fetch starts, so it covers the whole wait.
        fragment.getAvailableQuota();
    }
}
