/*
 * Builds and runs requests against three enterprise share-file endpoints under the pan base URL,
 * using the credentials handed to BaseApiRequest. Listing is a GET whose reply is parsed into a
 * ListShareFilesResponse, and adding or removing a collected file is a POST parsed by BasicParser.
 * Each call makes a fresh HttpRequester and leaves every declared exception, including the
 * security and JSON ones, to the caller.
 */
package com.baidu.cloudenterprise.sharefile.api;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.sharefile.api.model.ListShareFilesResponse;
import com.baidu.cloudenterprise.sharefile.api.parser.BasicParser;
import com.baidu.cloudenterprise.sharefile.api.parser.ListShareFilesParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 云端分享文件夹的发送请求端口业务接口
 */
public class ShareFileApi extends BaseApiRequest {
    public ShareFileApi(String bduss, String uid, String stoken) {
        super(bduss, uid, stoken);
    }


    /**
     * 根据路径，获取该路径下有权访问的文件列表
     *
     * @param dir   文件路径
     * @param start 起始文件索引（从0开始）
     * @param limit 每次拉取文件个数
     * @param desc  是否降序
     * @return 分享文件列表响应
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws JSONException
     * @throws IOException
     * @throws RemoteException
     */
    public ListShareFilesResponse listShareFiles(String dir, int start, int limit,
                                                 String sortField, boolean desc, long ownerUk, ArrayList<Integer> folderList)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, JSONException, IOException, RemoteException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/sharefile/getlist";

        QueryParams params = new QueryParams();
        params.addParam("dir", dir);

        params.addParam("order", sortField);
        // The sort direction is sent as "1" for descending and "0" otherwise.
        params.addParam("desc", desc ? "1" : "0");
        // A start, limit or owner of zero or less is left out of the query rather than sent, so a
        // first page at start 0 carries no start parameter and owner 0 carries no owner_uk.
        if (start > 0) {
            params.addParam("start", String.valueOf(start));
        }
        if (limit > 0) {
            params.addParam("limit", String.valueOf(limit));
        }
        if (ownerUk > 0) {
            params.addParam("owner_uk", String.valueOf(ownerUk));
        }
        // A non-null folder list turns on folder mode and sends the integers as JSON array text,
        // so 3 and 5 become "[3,5]"; an empty list still sets folder to 1 and sends "[]".
        if (folderList != null) {
            params.addParam("folder", "1");
            params.addParam("oper", new JSONArray(folderList).toString());
        }

        ListShareFilesParser parser = new ListShareFilesParser();
        HttpRequester<ListShareFilesResponse> requester = new HttpRequester<>();
        return requester.execute(buildGetRequest(url, params), parser);
    }

    // 添加收藏
    public Response addCollect(long fileId)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, JSONException, IOException, RemoteException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/sharefile/addcollect";

        QueryParams params = new QueryParams();
        // The id is sent as plain decimal text, so 42 becomes "42".
        params.addParam("", String.valueOf(fileId));

        BasicParser basicParser = new BasicParser();
        HttpRequester<Response> requester = new HttpRequester<>();
        return requester.execute(buildPostRequest(url, params), basicParser);
    }

    // 删除收藏
    public Response delCollect(long fileId)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, JSONException, IOException, RemoteException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/sharefile/delcollect";

        QueryParams params = new QueryParams();
        JSONArray array = new JSONArray();
        array.put(fileId);
        // Unlike addCollect, the id is wrapped in a JSON array, so 42 is sent as "[42]".
        params.addParam("", array.toString());

        BasicParser basicParser = new BasicParser();
        HttpRequester<Response> requester = new HttpRequester<>();
        return requester.execute(buildPostRequest(url, params), basicParser);
    }
}
