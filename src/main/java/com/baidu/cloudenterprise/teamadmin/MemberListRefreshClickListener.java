/*
 * Click handler that reloads the member list: it wraps the activity and its mResultReceiver in
 * ApiParams and queues a member refresh through TeamAdminJobs, which drops the request if the
 * params fail validation.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;

class MemberListRefreshClickListener implements View.OnClickListener {
    final MemberAdminListActivity activity;

    MemberListRefreshClickListener(MemberAdminListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ApiParams apiParams = new ApiParams(activity, activity.mResultReceiver);
        TeamAdminJobs.enqueueMemberRefresh(apiParams);
    }
}
