/*
 * Receives the team-list result for the member edit screen and, on result code 1, puts the string
 * list stored under the bundle's RESULT key into the activity's team layout. It does nothing while
 * the activity is null or finishing, and it ignores every other result code.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

import java.util.ArrayList;

class ModifyMemberInfoActivity$GetGroupListResultReceiver extends WeakRefResultReceiver<ModifyMemberInfoActivity> {

    public ModifyMemberInfoActivity$GetGroupListResultReceiver(ModifyMemberInfoActivity context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void a(ModifyMemberInfoActivity context, int resultCode, Bundle resultData) {
        if (context == null || context.isFinishing()) {
            return;
        }
        switch (resultCode) {
            case 1:
                ArrayList<String> teams = resultData.getStringArrayList("com.baidu.cloudenterprise.RESULT");
                context.mTeam.setTeams(teams);
                break;
        }
    }
}
