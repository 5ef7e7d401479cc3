/*
 * Click handler that asks the member-info activity to send an email to the address held in its
 * mMemberInfo.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SendEmailClickListener2 implements View.OnClickListener {
    final MemberInfoActivity activity;

    SendEmailClickListener2(MemberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sendEmail(activity.mMemberInfo.email);
    }
}
