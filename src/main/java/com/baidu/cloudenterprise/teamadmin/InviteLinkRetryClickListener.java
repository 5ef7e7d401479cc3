/*
 * Retry handler that shows the activity's loading dialog and then requests the invite link info
 * again.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class InviteLinkRetryClickListener implements View.OnClickListener {
    final InviteMembersActivity activity;

    InviteLinkRetryClickListener(InviteMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showLoadingDialog();
        activity.getInviteLinkInfo();
    }
}
