/*
 * Stores the invite-link info from a successful invite-info reply on MemberAdminListActivity,
 * where the header click later passes it to InviteSetActivity. When that info's d and e are both
 * 1, the header row shows invite_link_outdated in red.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.admin.api.model.GetInviteInfoResponse;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class MemberAdminListActivity$GetInviteInfoResultRecevier extends WeakRefResultReceiver<MemberAdminListActivity> {

        public MemberAdminListActivity$GetInviteInfoResultRecevier(MemberAdminListActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        protected void a(MemberAdminListActivity activity,
                                  int resultCode, Bundle resultData) {
            // Non-1 codes, a finishing activity and a null one all keep the previously stored
            // mInviteLinkInfo.
            if (activity == null || activity.isFinishing() || resultCode != 1) {
                return;
            }
            GetInviteInfoResponse response = resultData
                    .getParcelable("com.baidu.cloudenterprise.RESULT");
            // Overwritten even with null, which then fails the following check and leaves the
            // header untouched.
            activity.mInviteLinkInfo = response.mInviteLinkInfo;
            if (activity.mInviteLinkInfo != null
                    && activity.mInviteLinkInfo.d == 1) {
                if (activity.mInviteLinkInfo.e == 1) {
                    activity.mHeaderInviteLinkView.setStatusTextStyle(R.style.AppWidget_TextAppearance_Red);
                    activity.mHeaderInviteLinkView.showStatusText(activity.getResources().getString(R.string.invite_link_outdated));
                }

            }
        }
    }
