/*
 * Handles the reply to the pass or refuse request sent by InviteesMemberUserFragment, on the
 * Handler given at construction. A reply is dropped when the fragment is null or its activity is
 * gone or finishing. Past that guard, both buttons are re-enabled with switch2NormalMode before
 * anything else. On resultCode 1 it writes the new status into the fragment's mMemberInfo.h,
 * redraws with refreshView and sends follow-up api.b requests; any other code ends in at most one
 * toast, chosen from the bundle's keys.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.b_2;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class InviteesMemberUserFragment$OperaResultReceiver extends WeakRefResultReceiver<InviteesMemberUserFragment> {

        public InviteesMemberUserFragment$OperaResultReceiver(InviteesMemberUserFragment inviteesUserInfoActivity, Handler handler) {
            super(inviteesUserInfoActivity, handler);
        }

        @Override
        protected void a(InviteesMemberUserFragment
                inviteesUserInfoActivity, int resultCode, Bundle resultData) {
            if (inviteesUserInfoActivity == null || inviteesUserInfoActivity.getActivity() == null
                    || inviteesUserInfoActivity.getActivity().isFinishing()) {
                return;
            }
            inviteesUserInfoActivity.switch2NormalMode();

            // Compared with the same 0 and 1 the fragment sends for pass and refuse: 0 stores h =
            // 2 and 1 stores h = 1. Any other value leaves h as it was, but still refreshes and
            // sends the first follow-up call.
            int authority = resultData.getInt("com.baidu.cloudenterprise.RESULT");
            if (resultCode == 1) {
                if (authority == 0) {
                    //同意
                    inviteesUserInfoActivity.mMemberInfo.h = 2;
                    com.baidu.cloudenterprise.statistics.d.a().a("invitees_pass_success");
                } else if (authority == 1) {
                    //拒绝
                    inviteesUserInfoActivity.mMemberInfo.h = 1;
                    com.baidu.cloudenterprise.statistics.d.a().a("invitees_refuse_success");
                }
                inviteesUserInfoActivity.refreshView();
                // Both follow-up calls carry a null receiver, so their results never come back to
                // this class; the second one is sent only after a pass.
                com.baidu.cloudenterprise.admin.api.b.a(
                        new com.baidu.cloudenterprise.base.api.d(inviteesUserInfoActivity.getActivity(), null),
                        com.baidu.cloudenterprise.admin.storage.db.b.b);
                //更新成员管理列表
                if (authority == 0) {
                    com.baidu.cloudenterprise.admin.api.b.a(
                            new com.baidu.cloudenterprise.base.api.d(inviteesUserInfoActivity.getActivity(), null));
                }

            } else {
                // Tested first, so a network failure gets the network toast even when an ERROR key
                // is also present.
                if (com.baidu.cloudenterprise.base.api.g.a(resultData)) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.network_exception_message);
                } else if (resultData.containsKey("com.baidu.cloudenterprise.ERROR")) {
                    int errno = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                    int resultCodeVal = resultData.getInt("com.baidu.cloudenterprise.RESULT");
                    int resultCode2 = resultData.getInt("com.baidu.cloudenterprise.RESULT_2");

                    boolean handled = new g(inviteesUserInfoActivity.getActivity())
                            .a(errno, resultCodeVal, resultCode2);

                    // The generic failure toast shows only when g.a returns false and b_2.a(errno)
                    // is false; a bundle without the ERROR key always gets it.
                    if (!handled && !b_2.a(errno)) {
                        com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.toast_invite_fail);
                    }
                } else {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.toast_invite_fail);
                }
            }
        }
    }
