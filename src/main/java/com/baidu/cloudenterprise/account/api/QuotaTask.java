/*
 * Background job that fetches a quota from EnterpriseApi and sends it only when its kind matches
 * the request: a personal quota for a positive uk, a company quota for uk 0. Errors go through
 * ResultUtils; a null or mismatched quota sends code 2 with an empty bundle.
 */
package com.baidu.cloudenterprise.account.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 检测当前用户的空间信息
 */
public class QuotaTask extends AbstractCloudJob {
    /**
     * Positive for a given user, 0 for the company; a negative value never matches and always ends
     * in code 2.
     */
    private long uk;

    public QuotaTask(ApiParams apiParams, long uk) {
        super(apiParams);
        this.uk = uk;
    }

    @Override
    protected void doWork() {
        QuotaBean quota = null;

        try {
            quota = fetchQuota();
        } catch (RemoteException e) {
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
            return;
        }

        if (receiver != null) {
            if (quota == null) {
                receiver.send(2,
                        Bundle.EMPTY);
            } else if ((uk > 0 && !quota.isCompanyQuota())
                    || (uk == 0 && quota.isCompanyQuota())) {
                quota.toString();
                Bundle resultData = new Bundle();
                resultData.putParcelable("com.baidu.cloudenterprise.RESULT",
                        quota);
                receiver.send(1, resultData);
            } else {
                receiver.send(2,
                        Bundle.EMPTY);
            }
        }
    }

    private QuotaBean fetchQuota() throws RemoteException, IOException {
        QuotaBean quota = null;
        // The request is made only when bduss is non-null and equals AccountManager's
        // getUserName(); otherwise quota stays null and code 2 is sent.
        if (bduss != null && bduss.equals(AccountManager.getInstance().getUserName())) {
            try {
                quota = new EnterpriseApi(bduss, uid, stoken).getQuota(uk);
            } catch (KeyManagementException e) {
            } catch (UnrecoverableKeyException e) {
            } catch (NoSuchAlgorithmException e) {
            } catch (KeyStoreException e) {
            } catch (JSONException e) {
            }
        }
        return quota;
    }

}
