/*
 * Click listener that asks the member permission activity to fetch the shared users.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

class EditMemberSharedUsersListener implements View.OnClickListener {

    final EditMemberPermissionListActivity activity;

    EditMemberSharedUsersListener(EditMemberPermissionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getSharedUsers();
    }

}
