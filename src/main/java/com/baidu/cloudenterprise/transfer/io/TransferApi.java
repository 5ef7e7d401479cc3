/*
 * Client for the enterprise transfer endpoints: locating download and upload servers, pre-creating
 * and creating uploaded files, recording downloads by fsid, and querying or consuming the speed-up
 * trial. Each method appends an endpoint path to ServerUrls.getPanBaseUrl(), fills a QueryParams,
 * and runs a GET or POST built by BaseApiRequest through an HttpRequester with the matching
 * parser. It returns the parsed response. Network, key-store, JSON and remote exceptions are not
 * caught here; they propagate to the caller. The upload and writedownload calls return null
 * without any request when their list is empty.
 */
package com.baidu.cloudenterprise.transfer.io;

import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.DefaultResponse;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.transfer.io.model.ConsumeIncreaseSpeedResponse;
import com.baidu.cloudenterprise.transfer.io.model.CreateFileResponse;
import com.baidu.cloudenterprise.transfer.io.model.LocateDownloadResponse;
import com.baidu.cloudenterprise.transfer.io.model.LocateUploadResponse;
import com.baidu.cloudenterprise.transfer.io.model.PreCreateFileResponse;
import com.baidu.cloudenterprise.transfer.io.model.ProbationaryQualificationsResponse;
import com.baidu.cloudenterprise.transfer.io.parser.ConsumeIncreaseSpeedParser;
import com.baidu.cloudenterprise.transfer.io.parser.CreateFileParser;
import com.baidu.cloudenterprise.transfer.io.parser.LocateDownloadParser;
import com.baidu.cloudenterprise.transfer.io.parser.LocateUploadParser;
import com.baidu.cloudenterprise.transfer.io.parser.ProbationaryQualificationsParser;
import com.baidu.cloudenterprise.transfer.io.parser.UploadPreCreateParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TransferApi extends BaseApiRequest {

    /**
     * The credentials go to BaseApiRequest, which builds every request below.
     */
    public TransferApi(String bduss, String uid, String stoken) {
        super(bduss, uid, stoken);
    }

    /**
     * Sent as a GET, so every parameter travels in the query string.
     */
    public LocateDownloadResponse locateDownload(String cannonPath, long uk)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, IOException, RemoteException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/locatedownload";

        final QueryParams queryParams = new QueryParams();

        // constant part
        queryParams.addParam("path", cannonPath);
        // The fixed parameters are the same on every call; only path and owner_uk vary with the
        // arguments.
        queryParams.addParam("ver", "2.0");
        // The owner uk is sent as its decimal text, for example 12345 becomes "12345".
        queryParams.addParam("owner_uk", String.valueOf(uk));
        queryParams.addParam("dtype", "0");
        queryParams.addParam("cflag", "");
        queryParams.addParam("sflag", "");
        queryParams.addParam("es", "1");
        queryParams.addParam("esl", "1");
        queryParams.addParam("check_blue", "1");
        queryParams.addParam("err_ver", "1.0");

        // 前端缓存的那3个字段
        long cacheTimestamp = ConfigStore2.getInstance().getLong("located_download_timestamp");
        String cacheToken = ConfigStore2.getInstance().getString("located_download_token");
        int cacheEntExpire = ConfigStore2.getInstance().getInt("located_download_ent_expire");

        // Each cached value is optional: a timestamp or ent_expire of zero or less, or an empty
        // token, is simply left out. For example, a cached timestamp of 0 with token "t" sends
        // only token=t.
        if (cacheTimestamp > 0) {
            queryParams.addParam("timestamp", String.valueOf(cacheTimestamp));
        }

        if (!TextUtils.isEmpty(cacheToken)) {
            queryParams.addParam("token", cacheToken);
        }

        if (cacheEntExpire > 0) {
            queryParams.addParam("ent_expire", String.valueOf(cacheEntExpire));
        }

        String request = "locateDownload:" + url;

        HttpRequester<LocateDownloadResponse> requester = new HttpRequester<LocateDownloadResponse>();
        // The LocateDownloadParser turns the response body into the returned model.
        LocateDownloadResponse result = requester.execute(buildGetRequest(url, queryParams),
                new LocateDownloadParser());
        return result;
    }

    /**
     * A POST with no query parameters; only the credentials from the base request identify the
     * caller.
     */
    public LocateUploadResponse locateUpload()
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, IOException, RemoteException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/locateupload";
        HttpRequester<LocateUploadResponse> requester = new HttpRequester<LocateUploadResponse>();
        LocateUploadResponse result = requester.execute(buildPostRequest(url, null), new LocateUploadParser());
        return result;
    }

    /**
     * @param uk         企业uk
     * @param cannonPath
     * @param localMtime 文件修改时间戳
     * @param localCtime 文件创建时间戳
     * @param blockList  保存所有分块文件的md5
     * @return 预创建结果，blockList为空时返回null
     */
    public PreCreateFileResponse preCreateFile(long uk, String cannonPath,
                                               long localMtime, long localCtime,
                                               List<String> blockList, String uploadId,
                                               long size, String contentMd5, String sliceMd5,
                                               long crc32, int type, long lastModifiTime, int uploadNum)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, IOException, RemoteException {
        // An empty or missing block list returns null before any request is made, so callers must
        // handle a null result as well as exceptions.
        if (CollectionUtil.isEmpty(blockList)) {
            return null;
        }

        // The block md5 strings become one JSON array text. For example, ["a1","b2"] is sent as
        // block_list=["a1","b2"].
        JSONArray array = new JSONArray(blockList);

        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/precreate";

        final QueryParams queryParams = new QueryParams();
        queryParams.addParam("owner_uk", String.valueOf(uk));
        queryParams.addParam("path", cannonPath);

        queryParams.addParam("local_mtime", String.valueOf(localMtime));
        queryParams.addParam("local_ctime", String.valueOf(localCtime));
        queryParams.addParam("block_list", array.toString());
        // uploadid is sent only when non-empty. This lets a first precreate go out without one,
        // while a later call can pass the id it already holds.
        if (!TextUtils.isEmpty(uploadId)) {
            queryParams.addParam("uploadid", uploadId);
        }

        queryParams.addParam("size", String.valueOf(size));
        queryParams.addParam("content-md5", contentMd5);
        // The CRC32 goes out as its signed long in decimal, next to the whole-file and slice md5
        // strings.
        queryParams.addParam("contentCrc32", String.valueOf(crc32));
        queryParams.addParam("slice-md5", sliceMd5);
        queryParams.addParam("rtype", String.valueOf(type));

        // msec and upload_cnt carry the caller's last-modified time and upload count unchanged.
        queryParams.addParam("msec", String.valueOf(lastModifiTime));
        queryParams.addParam("upload_cnt", String.valueOf(uploadNum));

        String request = "upload precreate:" + url;

        HttpRequester<PreCreateFileResponse> requester = new HttpRequester<PreCreateFileResponse>();
        // Sent as a POST through UploadPreCreateParser.
        PreCreateFileResponse result = requester.execute(buildPostRequest(url, queryParams),
                new UploadPreCreateParser());
        return result;
    }


    /**
     * The call that finishes an upload. It repeats the block list and upload id used in
     * preCreateFile and always marks the entry as a file with isdir=0.
     */
    public CreateFileResponse createFile(int rtype, String cannonPath, long uk, long size,
                                         long localMtime, long localCtime,
                                         List<String> blockList, String uploadId,
                                         long lastModifiTime, int uploadNum)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, IOException, RemoteException {
        // As in preCreateFile, an empty block list returns null with no request.
        if (CollectionUtil.isEmpty(blockList)) {
            return null;
        }

        JSONArray array = new JSONArray(blockList);

        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/create";

        final QueryParams queryParams = new QueryParams();
        queryParams.addParam("rtype", String.valueOf(rtype));
        queryParams.addParam("owner_uk", String.valueOf(uk));
        queryParams.addParam("path", cannonPath);
        queryParams.addParam("size", String.valueOf(size));
        queryParams.addParam("isdir", "0");
        queryParams.addParam("local_mtime", String.valueOf(localMtime));
        queryParams.addParam("local_ctime", String.valueOf(localCtime));
        queryParams.addParam("block_list", array.toString());
        // Unlike preCreateFile, uploadid is added even when it is empty or null.
        queryParams.addParam("uploadid", uploadId);
        queryParams.addParam("msec", String.valueOf(lastModifiTime));
        queryParams.addParam("upload_cnt", String.valueOf(uploadNum));

        String request = "upload create:" + url;

        HttpRequester<CreateFileResponse> requester = new HttpRequester<CreateFileResponse>();
        // Sent as a POST through CreateFileParser.
        CreateFileResponse result = requester.execute(buildPostRequest(url, queryParams), new CreateFileParser());
        return result;
    }

    /**
     * Records downloads for a list of fsids.
     */
    public DefaultResponse writeDownload(ArrayList<Long> list)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, IOException, RemoteException {
        // An empty list returns null and sends nothing.
        if (CollectionUtil.isEmpty(list)) {
            return null;
        }

        // The fsids become a JSON number array. For example, [101, 202] is sent as
        // arr_fsid=[101,202].
        JSONArray array = new JSONArray(list);

        String url = ServerUrls.getPanBaseUrl() + "enterprise/security/writedownload";

        final QueryParams queryParams = new QueryParams();
        queryParams.addParam("arr_fsid", array.toString());

        HttpRequester<DefaultResponse> requester = new HttpRequester<DefaultResponse>();
        // No parser is passed here, so this call supplies nothing to turn the body into a specific
        // model.
        DefaultResponse result = requester.execute(buildPostRequest(url, queryParams), null);
        return result;
    }

    /**
     * 用于查询用户的试用资格。
     */
    public ProbationaryQualificationsResponse queryProbation()
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, IOException, RemoteException {
        // A GET with no query parameters that asks about the user's trial eligibility.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/speedup/query";

        HttpRequester<ProbationaryQualificationsResponse> requester =
                new HttpRequester<ProbationaryQualificationsResponse>();
        // ProbationaryQualificationsParser builds the returned model from the body.
        ProbationaryQualificationsResponse result =
                requester.execute(buildGetRequest(url, null), new ProbationaryQualificationsParser());
        return result;
    }

    /**
     * 用于消耗用户试用时长，获取token
     */
    public ConsumeIncreaseSpeedResponse consumeIncreaseSpeed()
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException, IOException, RemoteException {
        // A GET with no parameters. ConsumeIncreaseSpeedTask calls it and reads errno, mTimestamp,
        // mToken and mEntExpire from the result.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/speedup/consume";

        HttpRequester<ConsumeIncreaseSpeedResponse> requester =
                new HttpRequester<ConsumeIncreaseSpeedResponse>();
        ConsumeIncreaseSpeedResponse result =
                requester.execute(buildGetRequest(url, null), new ConsumeIncreaseSpeedParser());
        return result;
    }
}
