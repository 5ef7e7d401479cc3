/*
 * Forwards the invitees list fetch result to the list activity. Once the activity is present and
 * not finishing, onGetInviteesFinished receives the result code, marks the server load done and
 * reloads the local list.
 */
package com.baidu.cloudenterprise.admin;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;

class InviteesListActivity$GetMembersResultReceiver extends WeakRefResultReceiver<InviteesListActivity> {

    public InviteesListActivity$GetMembersResultReceiver(InviteesListActivity target, Handler handler) {
        super(target, handler);
    }

    @Override
    protected void a(InviteesListActivity target, int resultCode,
            Bundle resultData) {

        if (target == null || target.isFinishing()) {
            return;
        }

        target.onGetInviteesFinished(resultCode);
    }
}
