/*
 * Background job that fetches the company product configuration from EnterpriseApi and reports it
 * to the job's receiver. Remote and I/O failures become error results through ResultUtils; a
 * response with records is sent with code 1 and the records parcelled under the RESULT key,
 * otherwise code 2.
 */
package com.baidu.cloudenterprise.account.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.account.api.model.GetCompanyProductConfResponse;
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

public class CompanyProductConfTask extends AbstractCloudJob {

    /**
     * Sent unchanged as the is_buy query parameter.
     */
    private int isBuy;
    
    public CompanyProductConfTask(ApiParams apiParams, int isBuy) {
        super(apiParams);
        this.isBuy = isBuy;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.cloudenterprise.base.api.AbstractCloudJob#doWork()
     */
    @Override
    protected void doWork() {
        GetCompanyProductConfResponse response = null;
        try {
            response = fetchProductConf();
        } catch (RemoteException e) {
            e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        // When fetchProductConf returned null because a key-store or JSON exception was swallowed,
        // no result is sent at all.
        if (response != null && receiver != null) {
            if (response.mRecords != null) {
                Bundle resultData = new Bundle();
                resultData.putParcelable("com.baidu.cloudenterprise.RESULT", response.mRecords);
                receiver.send(1, resultData);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    /**
     * Only RemoteException and IOException reach doWork; the key-store and JSON exceptions are
     * caught here and leave the result null.
     */
    private GetCompanyProductConfResponse fetchProductConf() throws RemoteException, IOException {
        GetCompanyProductConfResponse resp = null;
        try {
            resp = new EnterpriseApi(bduss, uid, stoken).getCompanyProductConf(isBuy);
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
