/*
 * Pull-down listener that queues a member refresh job for the activity. The result is delivered to
 * the activity's result receiver and is not returned here.
 */
package com.baidu.cloudenterprise.teamadmin;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

class PullDownRefreshListener implements PullWidgetListView.IOnPullDownListener {
    final MemberAdminListActivity activity;

    PullDownRefreshListener(MemberAdminListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // 下拉时重新请求成员列表
        TeamAdminJobs.enqueueMemberRefresh(new ApiParams(activity, activity.mResultReceiver));
    }
}
