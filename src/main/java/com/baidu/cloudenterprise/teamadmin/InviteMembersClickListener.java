/*
 * Click handler on the member admin list that opens InviteMembersActivity expecting a result, then
 * records an invite_members_click statistics event.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.Intent;
import android.view.View;

import com.baidu.cloudenterprise.statistics.StatisticsReporter;

class InviteMembersClickListener implements View.OnClickListener {
    final MemberAdminListActivity activity;

    InviteMembersClickListener(MemberAdminListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, InviteMembersActivity.class);
        // The result comes back to the activity's onActivityResult under request code 10024.
        activity.startActivityForResult(intent, 10024);
        StatisticsReporter.getInstance().record("invite_members_click");
    }
}
