/*
 * Handles the reply to an invite-link modification request, and does nothing when the fragment is
 * null or its activity is missing or finishing. On code 1 it copies the entered quota and the
 * fragment's deadline into InviteMembersActivity, clears the expired flag, and shows the success
 * view with RESULT_OK. It also records a statistics event. On code 2, base.api.g.a on the result
 * bundle picks between the network-error toast and the save-failed toast. Either way the fragment
 * returns to its normal state.
 */
package com.baidu.cloudenterprise.admin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class GenInviteLinkFragment$ModifyInviteLinkResultReceiver extends WeakRefResultReceiver<GenInviteLinkFragment> {
    public GenInviteLinkFragment$ModifyInviteLinkResultReceiver(final GenInviteLinkFragment fragment, final Handler handler) {
        super(fragment, handler);
    }
    
    @Override
    protected void a(final GenInviteLinkFragment fragment, final int resultCode, final Bundle resultData) {
        if ((fragment != null) && (fragment.getActivity() != null) && (!fragment.getActivity().isFinishing())) {
            switch (resultCode) {
                case 1: {
                    final InviteMembersActivity activity = (InviteMembersActivity)fragment.getActivity();
                    // Text that does not parse is logged and leaves size at 0, which is still
                    // stored in the activity.
                    int size = 0;
                    try {
                        size = Integer.valueOf(fragment.mInputEverageSize.getText().toString());
                    } catch (NumberFormatException ex) {
                        com.baidu.cloudenterprise.kernel.a.e.d("GenInviteLinkFragment", ex.getMessage(), ex);
                    }
                    activity.setQuotaSize(size);
                    activity.setDeadlineMills(fragment.mDeadlineMills);
                    activity.setExpire(false);
                    activity.switchToSucceedUI(true);
                    activity.setResult(Activity.RESULT_OK);
                    com.baidu.cloudenterprise.statistics.d.a().a("modify_invite_link_success_users");
                    break;
                }
                case 2: {
                    if(com.baidu.cloudenterprise.base.api.g.a(resultData)) {
                        com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.network_exception_message);
                    }else {
                        com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.save_failed);
                    }
                    break;
                }
            }
            fragment.switchToNormal();
        }
    }
}
