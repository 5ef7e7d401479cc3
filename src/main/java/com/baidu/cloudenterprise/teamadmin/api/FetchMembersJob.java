/*
 * Downloads the whole team member list in pages of 100, swaps it into local storage with
 * TeamMemberDb.replaceMembers, then reports code 1 or 2. doWork drives the loop through
 * fetchMemberPage, which returns null instead of throwing on key store, TLS and JSON errors. A
 * null page therefore both ends the loop and marks the job as failed. Remote and network errors go
 * out through ResultUtils and end the job with nothing written.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.GetMembersResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class FetchMembersJob extends AbstractCloudJob {
    public FetchMembersJob(ApiParams params) {
        super(params);
    }

    @Override
    protected void doWork() throws JSONException {
        final ArrayList<MemberInfo> teamMembers = new ArrayList<>();
        int start = 0;
        GetMembersResponse response;
        try {
            // The do-while body runs at least once, so the first page is always requested. start
            // grows 0, 100, 200, and so on until hasMore is not 1: 250 members take three passes
            // if the last page reports hasMore 0.
            do {
                response = fetchMemberPage(start, 100);

                // A page whose member list is null adds nothing but does not end the loop. Only a
                // null response or a hasMore other than 1 does.
                if (response != null && response.getUserInfos() != null) {
                    teamMembers.addAll(response.getUserInfos());
                }

                start += 100;
            } while (response != null && response.hasMore == 1);
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        // The replace runs only when no page failed, so a partial list never overwrites stored
        // members.
        if (response != null) {
            final TeamMemberDb memberDb = new TeamMemberDb(bduss);
            memberDb.replaceMembers(context, teamMembers);
        }

        if (receiver != null) {
            if (response == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                receiver.send(1, Bundle.EMPTY);
            }
        }
    }

    /**
     * Creates a new TeamAdminApi for each page with the job's bduss, uid and stoken. Non-network
     * errors come back as null.
     */
    private GetMembersResponse fetchMemberPage(int start, int pageSize) throws RemoteException, IOException {
        GetMembersResponse response = null;
        try {
            response = new TeamAdminApi(bduss, uid, stoken).getMembers(start, pageSize);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }
        return response;
    }
}
