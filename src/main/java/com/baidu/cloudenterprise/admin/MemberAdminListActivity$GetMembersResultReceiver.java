/*
 * Passes every result code to MemberAdminListActivity.onGetMembersFinished whenever an activity is
 * given; unlike the invite-info receiver, it also runs while the activity is finishing.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class MemberAdminListActivity$GetMembersResultReceiver extends WeakRefResultReceiver<MemberAdminListActivity> {

        public MemberAdminListActivity$GetMembersResultReceiver(MemberAdminListActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        protected void a(MemberAdminListActivity activity,
                                  int resultCode, Bundle resultData) {
            if (activity != null) {
                activity.onGetMembersFinished(resultCode);
            }
        }
    }
