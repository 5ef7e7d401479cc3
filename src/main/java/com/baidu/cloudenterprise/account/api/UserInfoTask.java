/*
 * Background job that fetches user info for a list of ids and, when asked, copies the first
 * returned user's name and role into the current account through AccountManager. The receiver gets
 * code 1 only when updateNickNameAndRole returns a count above zero, code 2 otherwise. Remote and
 * I/O failures go through ResultUtils instead.
 */
package com.baidu.cloudenterprise.account.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.model.GetUserInfoResponse;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.model.UserInfo;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class UserInfoTask extends AbstractCloudJob {
    private ArrayList<Long> uids;

    /**
     * When false the info is fetched but nothing is stored, so the receiver always gets code 2.
     */
    private boolean addToAccount;

    public UserInfoTask(ApiParams apiParams, ArrayList<Long> uids,
            boolean addToAccount) {
        super(apiParams);
        this.uids = uids;
        this.addToAccount = addToAccount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.cloudenterprise.base.api.AbstractCloudJob#doWork()
     */
    @Override
    protected void doWork() {
        GetUserInfoResponse response = null;
        try {
            response = fetchUserInfo();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        int updateNums = 0;
        // Only the first entry is used, however many uids were requested; a null response or empty
        // list skips the update.
        if (response != null && !CollectionUtil.isEmpty(response.getUserInfos())
                && addToAccount) {
            UserInfo userInfo = response.getUserInfos().get(0);
            updateNums = AccountManager.getInstance().updateNickNameAndRole(
                    userInfo.uname, userInfo.role);
        }

        if (receiver != null) {
            if (updateNums > 0) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2,
                        Bundle.EMPTY);
            }
        }
    }

    /**
     * Key-store and JSON exceptions are swallowed here and yield null, which ends in code 2;
     * RemoteException and IOException propagate to doWork.
     */
    private GetUserInfoResponse fetchUserInfo() throws RemoteException, IOException {
        GetUserInfoResponse resp = null;
        try {
            resp = new EnterpriseApi(bduss, uid, stoken).getUserInfo(uids);
        } catch (KeyManagementException e) {
            e.getMessage();
        } catch (UnrecoverableKeyException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (KeyStoreException e) {
            e.getMessage();
        } catch (JSONException e) {
            e.getMessage();
        }
        return resp;
    }
}
