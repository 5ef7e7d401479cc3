/*
 * Runs one team-admin request as a cloud job. doWork calls fetchResponse, which builds a
 * TeamAdminApi from the inherited bduss, uid and stoken and passes the stored inviteLink to
 * sendPhoneToken. doWork then turns the outcome into a result code on the inherited receiver.
 * Remote and IO failures go to ResultUtils and end the job, while the other checked failures
 * inside fetchResponse become a null response.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * Sends a verification code to the phone number (the constructor's inviteLink argument) and
 * reports the outcome to receiver as a result code with an empty Bundle.
 */
public class  DeleteInviteLinkTask extends AbstractCloudJob {

    /**
     * Set once in the constructor and passed unchanged as the only argument of sendPhoneToken.
     */
    private String inviteLink;
    
    public DeleteInviteLinkTask(ApiParams apiParams, String inviteLink) {
        super(apiParams);
        this.inviteLink = inviteLink;
    }

    @Override
    protected void doWork() {
        Response response = null;
        try {
            
            // A RemoteException or IOException from fetchResponse lands in the handlers below, and
            // each returns after reporting so no second code is sent.
            response = fetchResponse();
        } catch (RemoteException e) {
            String error = e.getMessage();
            ResultUtils.sendRemoteError(e, receiver);
            return;
        } catch (IOException e) {
            String error = e.getMessage();
            ResultUtils.sendNetworkError(receiver);
            return;
        }
        
        // 1: 成功, 2: 失败
        if (null != receiver) {
            // A null response means fetchResponse absorbed a key, algorithm, key-store or JSON
            // exception, so the receiver gets 2. This method treats any non-null response as
            // success without looking inside it.
            if (null != response) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
        
    }
    
    /**
     * Returns whatever sendPhoneToken returns, or null when one of the five caught types is
     * thrown; RemoteException and IOException are left for doWork.
     */
    private Response fetchResponse() throws RemoteException, IOException {
        Response response = null;
        try {
            response = new TeamAdminApi(bduss, uid, stoken).sendPhoneToken(inviteLink);
        } catch (KeyManagementException | UnrecoverableKeyException
                | NoSuchAlgorithmException
                | KeyStoreException | JSONException e) {
            return response;
        }
    
        return response;
    }

}
