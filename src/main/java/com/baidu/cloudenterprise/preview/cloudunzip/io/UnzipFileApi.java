/*
 * Wraps the server's archive endpoints: listing an archive's entries, starting a copy out of it,
 * and querying a server task by id. Each method builds its URL from ServerUrls.getPanBaseUrl, adds
 * only the parameters that are set, and runs the request through HttpRequester with a parser for
 * its response type. The credentials go to BaseApiRequest, whose buildPostRequest and
 * buildGetRequest make the requests.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipCopyTaskResponse;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileCopyResponse;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileListResponse;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipListTaskResponse;
import com.baidu.cloudenterprise.preview.cloudunzip.io.a.UnzipCopyTaskParser;
import com.baidu.cloudenterprise.preview.cloudunzip.io.a.UnzipFileCopyParser;
import com.baidu.cloudenterprise.preview.cloudunzip.io.a.UnzipFileListParser;
import com.baidu.cloudenterprise.preview.cloudunzip.io.a.UnzipListTaskParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UnzipFileApi extends BaseApiRequest {
    public UnzipFileApi(String bduss, String uid, String stoken) {
        super(bduss, uid, stoken);
    }

    /**
     * push is always 1. subpath selects a folder inside the archive and is left out when empty;
     * owner_uk is left out when not positive, and passwd when empty.
     */
    public UnzipFileListResponse fetchFileList(String fileMeta, String virtualPath, int startNum,
            int listSize, long ownerUk, String passwd) throws RemoteException, IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException {
        String listUrl = new StringBuilder().append(ServerUrls.getPanBaseUrl()).append(
                "enterprise/zip/list").toString();
        QueryParams params = new QueryParams();
        params.addParam("path", fileMeta);
        params.addParam("push", "1");
        if (!TextUtils.isEmpty(virtualPath)) {
            params.addParam("subpath", virtualPath);
        }

        params.addParam("start", String.valueOf(startNum));
        params.addParam("limit", String.valueOf(listSize));
        if (ownerUk > 0) {
            params.addParam("owner_uk", String.valueOf(ownerUk));
        }
        if (!TextUtils.isEmpty(passwd)) {
            params.addParam("passwd", passwd);
        }

        HttpRequester<UnzipFileListResponse> requestProxy = new HttpRequester<UnzipFileListResponse>();
        return requestProxy.execute(buildPostRequest(listUrl, params), new UnzipFileListParser());
    }

    /**
     * Starts a copy of archive entries into toPath; the task id in the response, when present,
     * lets UnzipCopyPollJob follow the copy.
     */
    public UnzipFileCopyResponse startCopy(String path, ArrayList<String> subpaths, long ownerUk, String toPath,
            long toUk, String passwd) throws RemoteException, IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException {
        String copyUrl = new StringBuilder().append(ServerUrls.getPanBaseUrl()).append(
                "enterprise/zip/copy").toString();
        QueryParams params = new QueryParams();
        params.addParam("path", path);
        // Subpaths are sent as one JSON array string; with null or empty subpaths no subpath
        // parameter is sent at all.
        JSONArray subPathArray = new JSONArray();
        if (subpaths != null && subpaths.size() > 0) {
            int i = 0;
            while (i < subpaths.size()) {
                subPathArray.put(subpaths.get(i));
                i++;
            }
        }
        if (subPathArray.length() > 0) {
            // Every backslash is removed from the JSON text, which drops the escapes JSONArray
            // adds before slashes: ["a\/b"] becomes ["a/b"]. Any backslash that was part of a path
            // is removed as well.
            params.addParam("subpath", subPathArray.toString().replace("\\", ""));
        }
        if (ownerUk > 0) {
            params.addParam("owner_uk", String.valueOf(ownerUk));
        }
        // topath is always sent; to_uk is sent only when positive and passwd only when non-empty.
        params.addParam("topath", toPath);
        if (toUk > 0) {
            params.addParam("to_uk", String.valueOf(toUk));
        }
        if (!TextUtils.isEmpty(passwd)) {
            params.addParam("passwd", passwd);
        }

        HttpRequester<UnzipFileCopyResponse> requestProxy = new HttpRequester<UnzipFileCopyResponse>();
        return requestProxy.execute(buildPostRequest(copyUrl, params), new UnzipFileCopyParser());
    }

    /**
     * taskId is appended to the query string as given, with no URL encoding done here.
     */
    public UnzipListTaskResponse queryListTask(String taskId) throws RemoteException, IOException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String listUrl = new StringBuilder().append(ServerUrls.getPanBaseUrl()).append(
                "enterprise/file/taskquery?taskid=").append(taskId).toString();
        HttpRequester<UnzipListTaskResponse> requestProxy = new HttpRequester<UnzipListTaskResponse>();
        return requestProxy.execute(buildGetRequest(listUrl, null), new UnzipListTaskParser());
    }

    /**
     * Makes the same GET as queryListTask, parsed into an UnzipCopyTaskResponse whose status,
     * progress, queryInterval and extra fields UnzipCopyPollJob reads.
     */
    public UnzipCopyTaskResponse queryCopyTask(String taskId) throws RemoteException, IOException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String listUrl = new StringBuilder().append(ServerUrls.getPanBaseUrl()).append(
                "enterprise/file/taskquery?taskid=").append(taskId).toString();
        HttpRequester<UnzipCopyTaskResponse> requestProxy = new HttpRequester<UnzipCopyTaskResponse>();
        return requestProxy.execute(buildGetRequest(listUrl, null), new UnzipCopyTaskParser());
    }
}
