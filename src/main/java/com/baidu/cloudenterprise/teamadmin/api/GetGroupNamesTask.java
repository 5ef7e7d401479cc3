/*
 * Background job that fetches the groups that the user given by uk belongs to and hands their
 * names to its receiver. doWork calls requestGroupList, which uses TeamAdminApi.getUserGroups;
 * network and remote failures go through ResultUtils and end the job. On a response, the names are
 * copied in the response's order into a string list sent with code 1 under the RESULT key. A null
 * response or null group list sends code 2.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.GetGroupListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupInfo;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 获取成员所在组的名称列表
 */
public class GetGroupNamesTask extends AbstractCloudJob {
    /**
     * Sent to getUserGroups as a decimal string.
     */
    private long uk;

    public GetGroupNamesTask(ApiParams apiParams, long uk) {
        super(apiParams);
        this.uk = uk;
    }

    @Override
    protected void doWork() {
        ArrayList<String> groups = new ArrayList<String>();
        GetGroupListResponse response;

        try {
            response = requestGroupList();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        if (receiver != null) {
            // An empty group list still sends code 1, with an empty names list.
            if (response != null && response.mGroupInfos != null) {
                for (GroupInfo group : response.mGroupInfos) {
                    groups.add(group.name);
                }

                Bundle data = new Bundle();
                data.putStringArrayList("com.baidu.cloudenterprise.RESULT", groups);
                receiver.send(1, data);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Key-store and JSON exceptions are swallowed, leaving response null, so they surface only as
     * code 2.
     */
    private GetGroupListResponse requestGroupList() throws IOException, RemoteException {
        GetGroupListResponse response = null;

        try {
            TeamAdminApi api = new TeamAdminApi(bduss, uid, stoken);
            response = api.getUserGroups(uk);
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }

        return response;
    }
}
