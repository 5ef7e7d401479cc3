/*
 * Collects the invite records for a fixed set of user ids page by page and replaces the stored
 * invites with them. The ids given to the constructor are boxed into memberIds once, and every
 * page request sends the full id array with a growing offset. fetchInvitePage turns key store, TLS
 * and JSON errors into null, which ends the loop and yields code 2. Remote and network errors are
 * reported through ResultUtils and stop the job before any database write.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteMemberInfo;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class FetchInviteListJob extends AbstractCloudJob {
    /**
     * Boxed copy of the constructor's int array. A null array fails in the constructor, and an
     * empty one is still sent with every page request.
     */
    private final ArrayList<Integer> memberIds = new ArrayList<Integer>();

    public FetchInviteListJob(ApiParams params, int[] userIds) {
        super(params);
        for (int i = 0; i < userIds.length; i++) {
            memberIds.add(userIds[i]);
        }
    }

    @Override
    protected void doWork() throws JSONException {
        final ArrayList<InviteMemberInfo> inviteMemberInfos = new ArrayList<InviteMemberInfo>();
        int start = 0;
        GetInviteListResponse response;
        try {
            // Offsets advance by 100 per pass. With 130 invites the loop asks for offsets 0 and
            // 100 and stops when the second page's hasMore is not 1. A null page ends the loop at
            // once and leaves response null.
            do {
                response = fetchInvitePage(
                        memberIds.toArray(new Integer[memberIds.size()]), start, 100
                );

                if (response != null && response.getInviteMembers() != null) {
                    inviteMemberInfos.addAll(response.getInviteMembers());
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

        // Stored invites are replaced with whatever was collected, unless the last page came
        // back null.
        if (response != null) {
            final TeamMemberDb memberDb = new TeamMemberDb(bduss);
            memberDb.replaceInvites(context, inviteMemberInfos);
        }

        // Code 1 follows any non-null final page, even when no invites were collected, because an
        // empty list is still written.
        if (receiver != null) {
            if (response == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                receiver.send(1, Bundle.EMPTY);
            }
        }
    }

    /**
     * Turns security and JSON failures into a null return, which doWork reads as a failed page.
     */
    private GetInviteListResponse fetchInvitePage(Integer[] memberIds, int start, int page_size)
            throws RemoteException, IOException {
        GetInviteListResponse response = null;
        try {
            response = new TeamAdminApi(bduss, uid, stoken).getInviteList(memberIds, start, page_size);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }
        return response;
    }
}
