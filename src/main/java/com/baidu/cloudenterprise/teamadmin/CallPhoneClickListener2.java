/*
 * Click handler that asks the member-info activity to place a call to the phone number held in its
 * mMemberInfo.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class CallPhoneClickListener2 implements View.OnClickListener {
    final MemberInfoActivity activity;

    CallPhoneClickListener2(MemberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.callPhone(activity.mMemberInfo.phone);
    }
}
