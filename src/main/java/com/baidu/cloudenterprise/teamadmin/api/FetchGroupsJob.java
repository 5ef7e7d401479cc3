/*
 * Pulls every group of a team in pages of 100, then the user list of one group, and hands both to
 * a single TeamMemberDb.replaceGroupMembers call. The two fetches run in order inside doWork and
 * fill the instance lists groups and groupUsers. fetchGroupPage and fetchGroupUsers turn key
 * store, TLS and JSON errors into null, which ends paging and leads to code 2 without a write. A
 * RemoteException or IOException from either phase sends the matching error through ResultUtils
 * and stops before the database is touched.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupBean;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupUserListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.UserBean;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class FetchGroupsJob extends AbstractCloudJob {
    /**
     * Filled by the paging loop and the user fetch in doWork. They belong to the instance, so each
     * call of doWork adds to whatever they already hold.
     */
    private final ArrayList<GroupBean> groups = new ArrayList<>();
    private final ArrayList<UserBean> groupUsers = new ArrayList<>();
    private final long groupId;
    private final String teamId;

    public FetchGroupsJob(ApiParams params, String teamId, long groupId) {
        super(params);
        this.teamId = teamId;
        this.groupId = groupId;
    }

    @Override
    protected void doWork() throws JSONException {
        //分页拉取分组数据
        int start = 0;
        GroupListResponse response;
        try {
            // Each pass asks for 100 groups from offset start and stops once a page is null or
            // hasMore is anything but 1. With 250 groups the offsets are 0, 100 and 200, and the
            // third page, holding 50, ends the loop by reporting hasMore other than 1.
            do {
                response = fetchGroupPage(teamId, start, 100);

                if (response != null && response.getGroupList() != null) {
                    groups.addAll(response.getGroupList());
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
        GroupUserListResponse groupUserListResponse;
        try {
            //拉取组内成员数据
            groupUserListResponse = fetchGroupUsers(groupId);

            // A non-null response whose list is null still counts as arrived, so the group users
            // written later can be an empty list.
            if (groupUserListResponse != null && groupUserListResponse.getGroupUserList() != null) {
                groupUsers.addAll(groupUserListResponse.getGroupUserList());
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
        // This write runs only when both the last group page and the user list arrived.
        if (response != null && groupUserListResponse != null) {
            final TeamMemberDb memberDb = new TeamMemberDb(bduss);
            memberDb.replaceGroupMembers(context, groups, groupUsers, groupId, teamId);
        }

        // Code 1 needs both responses to be non-null, the same condition that guards the database
        // write.
        if (receiver != null) {
            if (groupUserListResponse == null || response == null) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                receiver.send(1, Bundle.EMPTY);
            }
        }
    }

    /**
     * Builds a fresh TeamAdminApi for each page from the job's bduss, uid and stoken. A null
     * return here makes doWork stop paging and report code 2.
     */
    private GroupListResponse fetchGroupPage(String teamId, int start, int pageSize)
            throws RemoteException, IOException {
        GroupListResponse response = null;
        try {
            response = new TeamAdminApi(bduss, uid, stoken).getGroupList(teamId, start, pageSize);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }
        return response;
    }

    /**
     * Passes 0 for both paging arguments of getGroupUsers, so the group's users come from one
     * request rather than a loop. Security and JSON errors give null.
     */
    private GroupUserListResponse fetchGroupUsers(long groupId) throws RemoteException, IOException {
        GroupUserListResponse response = null;
        try {
            response = new TeamAdminApi(bduss, uid, stoken).getGroupUsers(groupId, 0, 0);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }
        return response;
    }
}
