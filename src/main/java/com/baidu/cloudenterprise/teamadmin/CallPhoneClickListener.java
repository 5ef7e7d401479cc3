/*
 * Click handler that asks the invitee fragment to call the phone number held in its current member
 * info, read at the moment of the click.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

class CallPhoneClickListener implements View.OnClickListener {
    final InviteesMemberUserFragment fragment;

    CallPhoneClickListener(InviteesMemberUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.callPhone(fragment.mMemberInfo.phone);
    }
}
