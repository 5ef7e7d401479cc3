/*
 * Background job that loads the enterprise info for the current session, then either logs the
 * account in with it or only stores it, and reports to the receiver. The order is fetch, optional
 * session-key refresh, then save; a failure in either of the first two steps ends the job with an
 * error result. A RemoteException on the fetch triggers a login-state query so the receiver learns
 * the state. Success sends code 1 with the response timestamp; other outcomes send code 2 or a
 * ResultUtils error.
 */
package com.baidu.cloudenterprise.account.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.model.GetEnterpriseInfoResponse;
import com.baidu.cloudenterprise.account.model.AccountCredential;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.sapi2.SapiAccountManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class EnterpriseInfoTask extends AbstractCloudJob {
    /**
     * When true, a credential built from the SAPI session goes to AccountManager.login; when false
     * the info is only saved.
     */
    private boolean saveCredential = false;

    private boolean syncUserInfo = false;

    public EnterpriseInfoTask(ApiParams apiParams, boolean saveCredential,
            boolean syncUserInfo) {
        super(apiParams);
        this.saveCredential = saveCredential;
        this.checkActivation = false;
        this.syncUserInfo = syncUserInfo;
    }

    @Override
    protected void doWork() {
        GetEnterpriseInfoResponse response = null;

        try {
            // Type 1 is fixed for this job; a null bduss skips the request and leaves the response
            // null.
            response = fetchEnterpriseInfo(bduss, uid, 1);
        } catch (RemoteException e) {
            // 需要再查询一次登录状态
            sendErrorResult(e);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        if (syncUserInfo) {
            try {
                // Runs even when the response is null, and a failure here discards an already
                // fetched response.
                refreshSessionKey(frontdeskKey);
            } catch (IOException e) {
                ResultUtils.sendNetworkError(receiver);
                return;
            } catch (RemoteException e) {
                ResultUtils.sendRemoteError(e, receiver);
                return;
            }
        }

        boolean hasResult = false;
        if (response != null && response.mRecords != null) {
            if (saveCredential) {
                AccountCredential credential = buildCredential();
                // Null when the SAPI session lacks bduss or uid, which leaves hasResult false and
                // sends code 2.
                if (credential != null) {
                    // uk and cid come from the server reply, not from the session.
                    credential.uk = response.mUk;
                    credential.cid = response.mRecords.mCid;
                    hasResult = AccountManager.getInstance().login(credential,
                            response.mRecords, true);
                }
            } else {
                hasResult = AccountManager.getInstance().saveEnterpriseInfo(
                        response.mRecords);
            }
        }

        if (receiver != null) {
            if (hasResult) {
                Bundle resultData = new Bundle();
                resultData.putLong("com.baidu.cloudenterprise.RESULT",
                        response.mTimestamp);
                receiver.send(1, resultData);
            } else {
                receiver.send(2,
                        Bundle.EMPTY);
            }
        }
    }

    /**
     * If the login-state query itself fails, its own error is sent instead of the original one. A
     * state other than -1 goes out with code 2 together with the original error code; -1 sends
     * code 2 with an empty bundle.
     */
    private void sendErrorResult(RemoteException e) {
        int state = -1;
        try {
            state = getLoginState(bduss, uid);
        } catch (RemoteException e1) {
            ResultUtils.sendRemoteError(e1, receiver);
            return;
        } catch (IOException e1) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        if (receiver != null) {
            if (state != -1) {
                Bundle resultData = new Bundle();
                resultData.putInt("com.baidu.cloudenterprise.ERROR",
                        e.getErrorCode());
                resultData.putInt("com.baidu.cloudenterprise.RESULT", state);
                receiver.send(
                        2,
                        resultData);
            } else {
                receiver.send(2,
                        Bundle.EMPTY);
            }
        }
    }

    /**
     * Returns -1 when bduss is null or a key-store or JSON exception was swallowed.
     */
    private int getLoginState(String bduss, String uid) throws RemoteException, IOException {
        int state = -1;
        if (bduss != null) {
            try {
                state = new EnterpriseApi(bduss, uid).getLoginState();
            } catch (KeyManagementException e) {
            } catch (UnrecoverableKeyException e) {
            } catch (NoSuchAlgorithmException e) {
            } catch (KeyStoreException e) {
            } catch (JSONException e) {
            }
        }
        return state;
    }

    private GetEnterpriseInfoResponse fetchEnterpriseInfo(String bduss,
            String uid, int type) throws RemoteException, IOException {
        GetEnterpriseInfoResponse resp = null;
        if (bduss != null) {
            try {
                resp = new EnterpriseApi(bduss, uid).getEnterpriseInfo(type);
            } catch (KeyManagementException e) {
            } catch (UnrecoverableKeyException e) {
            } catch (NoSuchAlgorithmException e) {
            } catch (KeyStoreException e) {
            } catch (JSONException e) {
            }
        }
        return resp;
    }

    /**
     * Reads bduss, uid and displayname from the SAPI session; an empty bduss or uid makes the
     * result null, while an empty name is accepted.
     */
    private AccountCredential buildCredential() {
        AccountCredential credential = new AccountCredential();
        credential.bduss = SapiAccountManager.getInstance().getSession("bduss");
        String uid = SapiAccountManager.getInstance().getSession("uid");
        credential.accountName = SapiAccountManager.getInstance().getSession("displayname");
        credential.uid = uid;
        if (TextUtils.isEmpty(credential.bduss)
                || TextUtils.isEmpty(credential.uid)) {
            credential = null;
        }
        return credential;
    }
}
