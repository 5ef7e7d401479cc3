/*
 * Background job that adds one file to the collection by fileId and, when a response comes back,
 * resynchronises the stored share list for the root path "/" from the first page. The receiver
 * gets 1 for a response and 2 for none, while remote and network errors go through ResultUtils and
 * end the job early.
 */
package com.baidu.cloudenterprise.sharefile.api;

import android.os.Bundle;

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

public class AddCollectTask extends ShareFileSyncTask {
    private long fileId;

    public AddCollectTask(ApiParams apiParams, long fileId) {
        super(apiParams);
        this.fileId = fileId;
    }

    @Override
    protected void doWork() {
        Response response;
        try {
            response = requestAddCollect();
            if (response != null) {
                // Start 0 makes the sync clear stored rows for the path before inserting, and
                // owner 0 leaves owner_uk out of the request; an error thrown during the sync is
                // reported like an error of the add itself.
                syncShareFiles("/", 0, 0l, null);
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

        if (receiver != null) {
            if (response != null) {
                receiver.send(1, Bundle.EMPTY);
            } else {
                receiver.send(2, Bundle.EMPTY);
            }
        }
    }

    private Response requestAddCollect() throws IOException, RemoteException {
        Response response = null;
        try {
            ShareFileApi shareFileApi = new ShareFileApi(bduss, uid, stoken);
            response = shareFileApi.addCollect(fileId);
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
                | KeyStoreException | JSONException e) {
        }
        // Security and JSON exceptions are swallowed here, so they reach doWork as a null response
        // and become result 2.
        return response;
    }
}
