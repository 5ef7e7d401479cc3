/*
 * Pass-button handler for an invitee row. It shows a loading dialog, queues an OPERA_PASS invite
 * operation for the uk stored in the button's tag with results sent to the activity's operation
 * receiver, and records a statistics event.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;

class PassButtonClickListener implements View.OnClickListener {
    final InviteesListActivity activity;

    PassButtonClickListener(InviteesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 展示loadingdialog
        activity.showLoadingDialog(R.string.is_refreshing);
        // The tag must hold a String uk; any other type throws ClassCastException here.
        String uk = (String) v.getTag();
        // 发起通过申请的请求
        TeamAdminJobs.enqueueInviteOperation(new ApiParams(activity,
                activity.mOperaResultReceiver), new String[]{uk}, InviteesListActivity.OPERA_PASS);
        StatisticsReporter.getInstance().record("invitees_click_pass_btn");
    }
}
