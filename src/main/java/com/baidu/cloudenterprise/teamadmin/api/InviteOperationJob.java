/*
 * Sends one operation code for a batch of invite ids to TeamAdminApi.operateInvites and reports
 * the outcome, adding quota details when the server answers with an error. doWork calls
 * sendInviteOperation, which returns null on key store, TLS and JSON errors. A null response gives
 * code 2 with the operation code under the RESULT key. A non-zero errno gives code 2 with the
 * errno, the response's mUpgrade value in place of the operation code, and a free-quota figure
 * that fetchQuota supplies only for errno -10. Remote and network errors go through ResultUtils
 * instead.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.EnterpriseApi;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteOperationResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

public class InviteOperationJob extends AbstractCloudJob {
    private final String[] inviteIds;
    private final int operationCode;

    public InviteOperationJob(ApiParams params, String[] inviteIds, int code) {
        super(params);
        this.inviteIds = inviteIds;
        this.operationCode = code;
    }

    @Override
    protected void doWork() {
        InviteOperationResponse inviteOperateResponse;
        try {
            inviteOperateResponse = sendInviteOperation(inviteIds, operationCode);
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        // The bundle is built before the outcome is known because every branch sends it. On
        // success it carries only the operation code.
        if (receiver != null) {
            final Bundle data = new Bundle();
            data.putInt("com.baidu.cloudenterprise.RESULT", operationCode);
            if (inviteOperateResponse == null) {
                receiver.send(2, data);
            } else {
                if (inviteOperateResponse.errno != 0) {
                    // free quota in GB, -1 if unknown
                    int freeQuota = -1;
                    // Only errno -10 triggers the extra quota request. Every other non-zero errno
                    // reports -1.
                    if (inviteOperateResponse.errno == -10) {
                        QuotaBean quotaBean = fetchQuota();
                        if (quotaBean != null) {
                            // Integer division of the free bytes by 1073741824 rounds down to
                            // whole GB. A total of 10737418240 bytes with 3758096384 used leaves
                            // 6979321856, which gives 6.
                            freeQuota = (int) ((quotaBean.getTotal() - quotaBean.getUsed()) / (1024 * 1024 * 1024));
                        }
                    }
                    data.putInt("com.baidu.cloudenterprise.ERROR", inviteOperateResponse.errno);
                    // Overwrites the operation code stored under the same key earlier, so after an
                    // error the receiver reads mUpgrade there instead.
                    data.putInt("com.baidu.cloudenterprise.RESULT", inviteOperateResponse.mUpgrade);
                    // free quota in GB
                    data.putInt("com.baidu.cloudenterprise.RESULT_2", freeQuota);
                    receiver.send(2, data);
                } else {
                    receiver.send(1, data);
                }
            }
        }
    }

    /**
     * Exceptions other than RemoteException and IOException are swallowed here, leaving null for
     * doWork to report as code 2.
     */
    private InviteOperationResponse sendInviteOperation(String[] inviteIds, int code)
            throws RemoteException, IOException {
        InviteOperationResponse response = null;

        try {
            response = new TeamAdminApi(bduss, uid, stoken).operateInvites(inviteIds, code);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException e) {
            e.getMessage();
        }

        return response;
    }

    /**
     * Returns null unless bduss matches the account manager's user name. Key store, TLS, JSON,
     * remote and network errors also give null: the free quota is then reported as unknown.
     */
    private QuotaBean fetchQuota() {
        QuotaBean quotaBean = null;
        if (null != bduss && bduss.equals(AccountManager.getInstance().getUserName())) {
            try {
                quotaBean = new EnterpriseApi(bduss, uid, stoken).getQuota(0L);
            } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | JSONException
                    | RemoteException | IOException e) {
                //ignore;
            }
        }
        return quotaBean;
    }
}
