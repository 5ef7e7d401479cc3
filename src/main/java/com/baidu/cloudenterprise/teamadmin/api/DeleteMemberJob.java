/*
 * Sends one member change for a team to the server through TeamAdminApi.modifyMember, then writes
 * the same MemberInfo into the local member and search tables and reports the outcome to the
 * receiver. doWork calls deleteMember first. Only a non-null response leads to removeLocalMember
 * and then to code 1. A null response, including the one deleteMember returns on key store, TLS or
 * JSON errors, gives code 2 with an empty bundle. Remote and network exceptions end the job
 * through ResultUtils before any local write or result code.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.Members;
import com.baidu.cloudenterprise.teamadmin.storage.db.SearchMembers;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class DeleteMemberJob extends AbstractCloudJob {
    private MemberInfo member;
    private String teamId;

    public DeleteMemberJob(ApiParams params, MemberInfo member, String teamId) {
        super(params);

        this.member = member;
        this.teamId = teamId;
    }

    /**
     * The local write finishes before the receiver is told, so by the time code 1 arrives both
     * tables already hold the changed member.
     */
    @Override
    protected void doWork() {
        Response response;
        try {
            response = deleteMember();

            if (response != null) {
                removeLocalMember();
            }

        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        // Code 1 hands back the same MemberInfo under the RESULT key, while code 2 carries no
        // data.
        if (receiver != null) {
            if (response != null) {
                final Bundle data = new Bundle();
                data.putParcelable("com.baidu.cloudenterprise.RESULT", member);
                receiver.send(1, data);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Writes one member object to both the Members and SearchMembers URIs for this bduss, so both
     * stored lists show the change. A JSONException from any step stops the remaining steps and is
     * swallowed.
     */
    private void removeLocalMember() {
        try {
            // The nickname is copied to the account only when the member's uk equals the account's.
            if (member.uk == AccountManager.getInstance().getUk()) {
                AccountManager.getInstance().setNickName(member.name);
            }

            TeamMemberDb memberDb = new TeamMemberDb(bduss);
            memberDb.updateMember(context, Members.buildUri(bduss), member);
            memberDb.updateMember(context, SearchMembers.buildUri(bduss), member);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Returns null rather than throwing on key store, TLS or JSON errors, so doWork treats them
     * like an empty server answer. Only RemoteException and IOException reach the caller.
     */
    private Response deleteMember() throws RemoteException, IOException {
        Response response = null;
        try {
            response = new TeamAdminApi(bduss, uid, stoken).modifyMember(member, teamId);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }
        return response;
    }
}
