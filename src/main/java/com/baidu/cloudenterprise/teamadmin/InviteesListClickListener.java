/*
 * Click handler that opens InviteesListActivity as a plain activity, then records an
 * invitees_open_invite_list statistics event.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Intent;
import android.view.View;

import com.baidu.cloudenterprise.statistics.StatisticsReporter;

class InviteesListClickListener implements View.OnClickListener {
    final MemberAdminListActivity activity;

    InviteesListClickListener(MemberAdminListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, InviteesListActivity.class);
        // Unlike the invite-members listener, this start returns nothing to onActivityResult.
        activity.startActivity(intent);
        StatisticsReporter.getInstance().record("invitees_open_invite_list");
    }
}
