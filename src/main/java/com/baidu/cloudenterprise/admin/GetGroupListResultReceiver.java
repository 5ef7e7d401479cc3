/*
 * Puts a member's group list into MemberInfoActivity. On result code 1 it reads the string list
 * from the bundle, keeps it in mTeamList for the edit page and hands it to the TeamLayout for
 * display.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

import java.util.ArrayList;

/**
 * 描述:获取成员所在群组列表的回调
 */
class GetGroupListResultReceiver extends WeakRefResultReceiver<MemberInfoActivity> {

    public GetGroupListResultReceiver(MemberInfoActivity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    protected void a(MemberInfoActivity activity, int resultCode, Bundle resultData) {
        // Returns early once the page is gone or closing, so no view of a dead activity is
        // touched; any result code other than 1 is ignored.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (resultCode) {
            case 1:
                ArrayList<String> team = resultData.getStringArrayList("com.baidu.cloudenterprise.RESULT");
                activity.mTeamList = team;
                activity.mTeam.setTeams(team);
                break;
            default:
                break;
        }
    }
}
