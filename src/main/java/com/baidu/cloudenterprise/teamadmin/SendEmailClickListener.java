/*
 * Click handler that asks the invitee fragment to send an email to the address held in its current
 * member info.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class SendEmailClickListener implements View.OnClickListener {
    final InviteesMemberUserFragment fragment;

    SendEmailClickListener(InviteesMemberUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendEmail(fragment.mMemberInfo.email);
    }
}
