/*
 * Receives the result of the shared-users cache refresh that
 * EditMemberPermissionListActivity.getSharedUsers enqueues. For any result code it lets a live
 * activity switch from its loading view to the list or empty view. Only code 2 with a network
 * error in the bundle also shows a toast.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.ToastUtils;

class EditMemberPermissionListActivity$GetUsersResultReceiver extends WeakRefResultReceiver<EditMemberPermissionListActivity>
{

    public EditMemberPermissionListActivity$GetUsersResultReceiver(EditMemberPermissionListActivity editmemberpermissionlistactivity, Handler handler)
    {
        super(editmemberpermissionlistactivity, handler);
    }

    protected void onResult(EditMemberPermissionListActivity editmemberpermissionlistactivity, int i, Bundle bundle)
    {
        // A result that arrives after the activity is gone or finishing is dropped, so its views
        // are never touched.
        if(editmemberpermissionlistactivity != null && !editmemberpermissionlistactivity.isFinishing())
        {
            // This runs for every code, which replaces the loading state set in getSharedUsers
            // even on failure.
            editmemberpermissionlistactivity.showListView();
            switch(i)
            {
            case 2:
                if(ResultUtils.hasNetworkError(bundle))
                    ToastUtils.showToast(com.baidu.cloudenterprise.R.string.network_exception_message);
                break;

            default:
                break;
            }
        }
    }
}
