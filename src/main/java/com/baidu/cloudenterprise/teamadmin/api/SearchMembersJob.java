/*
 * Searches team members by keyword in pages of 100 and writes the matches into local storage with
 * replaceMemberListByPath. doWork skips the network entirely for a null or empty keyword. In that
 * case the stored list is replaced by an empty one and code 1 is sent. With a keyword, a null page
 * from fetchSearchPage ends the loop; key store, TLS and JSON errors all produce such a null.
 * Members from earlier pages are still written, and code 2 is sent.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;
import android.text.TextUtils;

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

public class SearchMembersJob extends AbstractCloudJob {
    /**
     * Read by fetchSearchPage on every request and by doWork to decide whether to search at all.
     */
    private String keyword;

    public SearchMembersJob(ApiParams params, String keyword) {
        super(params);
        setName("SearchMembersJob");
        this.keyword = keyword;
    }

    @Override
    protected void doWork() throws JSONException {
        final ArrayList<MemberInfo> teamMembers = new ArrayList<>();
        GetMembersResponse response = null;
        int start = 0;
        try {
            // The loop pages like a full member fetch, except that every request carries the
            // keyword. The offset grows by 100 per pass until hasMore is not 1 or a page is null.
            if (!TextUtils.isEmpty(keyword)) {
                do {
                    response = fetchSearchPage(start, 100);

                    if (response != null && response.getUserInfos() != null) {
                        teamMembers.addAll(response.getUserInfos());
                    }

                    start += 100;
                } while (response != null && response.hasMore == 1);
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

        // Runs whenever no exception was thrown, so results gathered before a null page still
        // replace what was stored.
        final TeamMemberDb memberDb = new TeamMemberDb(bduss);
        memberDb.replaceMemberListByPath(context, teamMembers);

        if (receiver != null) {
            // With keyword "ab" and a null second page, the first page's members are written,
            // response is null, and code 2 follows. With an empty keyword response is also null,
            // but the isEmpty check turns it into code 1.
            if (response == null && !TextUtils.isEmpty(keyword)) {
                receiver.send(2, Bundle.EMPTY);
            } else {
                receiver.send(1, Bundle.EMPTY);
            }
        }
    }

    private GetMembersResponse fetchSearchPage(int start, int pageSize) throws RemoteException, IOException {
        GetMembersResponse response = null;
        try {
            response = new TeamAdminApi(bduss, uid, stoken).searchMembers(start, pageSize, keyword);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }
        return response;
    }
}
