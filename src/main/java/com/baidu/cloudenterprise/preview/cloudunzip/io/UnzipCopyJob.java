/*
 * Starts a server-side copy of entries out of an archive into a target folder and reports the
 * outcome to the job's result receiver. doWork calls copyFiles, which builds an UnzipFileApi from
 * the job's credentials and posts the copy request, and the shape of the response decides which
 * result code is sent. Remote and IO errors go through ResultUtils, while key-store and JSON
 * errors become a null response.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileCopyResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

public class UnzipCopyJob extends AbstractCloudJob {
    /**
     * Entries inside the archive to copy; when this is null or empty, startCopy sends no subpath
     * parameter.
     */
    private ArrayList<String> subpaths;
    private long ownerUk;
    private String path;
    private String toPath;
    private long toUk;
    private String passwd;

    public UnzipCopyJob(ApiParams params, String path, ArrayList<String> subpaths, String toPath, long ownerUk, long toUk, String passwd) {
        super(params);
        this.path = path;
        this.subpaths = subpaths;
        this.toPath = toPath;
        this.ownerUk = ownerUk;
        this.toUk = toUk;
        this.passwd = passwd;
    }

    @Override
    protected void doWork() {
        try {
            UnzipFileCopyResponse response = copyFiles(path, subpaths, ownerUk, toPath, toUk, passwd);

            // There are three outcomes: code 2 when no response came back, code 3 with the task id
            // when the server answered with one, and code 1 otherwise.
            if (receiver != null) {
                if (response == null) {
                    receiver.send(2, Bundle.EMPTY);
                } else if (!TextUtils.isEmpty(response.taskid)) {
                    // The copy runs as a server task; hand its id back for polling
                    Bundle data = new Bundle();
                    data.putString("com.baidu.netdisk.extra.UNZIP_TASKID", response.taskid);
                    receiver.send(3, data);
                } else {
                    receiver.send(1, Bundle.EMPTY);
                }
            }
        } catch (RemoteException remoteException) {
            ResultUtils.sendRemoteError(remoteException, receiver);
        } catch (IOException localIOException) {
            ResultUtils.sendNetworkError(receiver);
        }
    }

    private UnzipFileCopyResponse copyFiles(String path, ArrayList<String> subpaths, long ownerUk,
                                            String toPath, long toUk, String passwd) throws RemoteException, IOException {
        // Without a bduss no request is made, and the null return makes doWork send code 2.
        if (bduss == null) {
            return null;
        }
        UnzipFileCopyResponse response = null;
        try {
            UnzipFileApi api = new UnzipFileApi(bduss, uid, stoken);
            response = api.startCopy(path, subpaths, ownerUk, toPath, toUk, passwd);

        } catch (KeyManagementException e) {
            response = null;
        } catch (UnrecoverableKeyException e) {
            response = null;
        } catch (NoSuchAlgorithmException e) {
            response = null;
        } catch (KeyStoreException e) {
            response = null;
        } catch (JSONException e) {
            response = null;
        }
        return response;
    }
}
