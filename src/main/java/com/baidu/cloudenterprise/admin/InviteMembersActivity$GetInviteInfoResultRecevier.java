/*
 * Receives the result of the invite-info request started by
 * InviteMembersActivity.getInviteLinkInfo and writes it back into that activity. Result code 1
 * stores the returned link info and server time, then calls updateUI or, with no link info, shows
 * a load error. Result code 2 shows the network error view, and any other code is ignored.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.admin.api.model.GetInviteInfoResponse;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class InviteMembersActivity$GetInviteInfoResultRecevier extends WeakRefResultReceiver<InviteMembersActivity> {
    public InviteMembersActivity$GetInviteInfoResultRecevier(InviteMembersActivity target, Handler handler) {
        super(target, handler);
    }

    @Override
    protected void a(InviteMembersActivity target, int resultCode, Bundle resultData) {
        // Drops the result when the activity is gone or finishing, so no view is touched after it
        // closes.
        if (target == null || target.isFinishing()) {
            return;
        }
        switch (resultCode) {
            case 1:
                GetInviteInfoResponse response = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                target.mInviteLinkInfo = response.mInviteLinkInfo;
                // Seconds become milliseconds in long arithmetic, so 5 becomes 5000.
                target.mTimestamp = response.mTimestamp * 1000L;
                if (target.mInviteLinkInfo == null) {
                    target.mEmptyView.setLoadError(R.string.get_invite_info_error,
                                                   R.drawable.empty_error);
                } else {
                    target.updateUI(target.mInviteLinkInfo);
                }
                break;
            case 2:
                target.showErrorDialog();
                break;
            default:
                break;
        }
    }
}
