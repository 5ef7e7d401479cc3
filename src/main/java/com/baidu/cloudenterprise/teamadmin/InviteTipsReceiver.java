/*
 * Broadcast receiver that reads the extra_show_tips boolean from each intent and passes it to the
 * member admin list activity. An intent without the extra is treated as false.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InviteTipsReceiver extends BroadcastReceiver {
    final MemberAdminListActivity activity;

    InviteTipsReceiver(MemberAdminListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isShowTips = intent.getBooleanExtra(
                "extra_show_tips", false);
        activity.showInviteTips(isShowTips);
    }
}
