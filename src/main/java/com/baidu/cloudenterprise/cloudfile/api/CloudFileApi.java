/*
 * Wraps the enterprise file endpoints of the server. Each public method builds a URL under
 * ServerUrls.getPanBaseUrl() and fills a QueryParams with the call's fields. It turns them into a
 * GET or POST request through the buildGetRequest and buildPostRequest helpers inherited from
 * BaseApiRequest. The request runs on a new HttpRequester with a parser that turns the reply into
 * the return value. Batch operations pack their lists into a single parameter as a JSON array
 * string, and every network, server, key-management and JSON error reaches the caller as a checked
 * exception.
 */
package com.baidu.cloudenterprise.cloudfile.api;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.CreateFileResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.CreateShareLinkResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerResult;
import com.baidu.cloudenterprise.cloudfile.api.model.FileManagerTaskResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.FilePathInfo;
import com.baidu.cloudenterprise.cloudfile.api.model.GetSharedMembersResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.ManageResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.MoveCopyFile;
import com.baidu.cloudenterprise.cloudfile.api.model.SearchFileResponse;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.cloudfile.api.parser.AddUsersParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.CreateFileParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.CreateShareLinkParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.DelUsersParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.DeleteParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.DiffParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.FileMoveParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.FileRenameParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.GetFileMetaParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.GetSharedMembersParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.ListDirectoryParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.ModifyUserSharePermissionParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.SearchFileParser;
import com.baidu.cloudenterprise.cloudfile.api.parser.TaskQueryParser;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云管理器api接口，封装所有操作文件相关的接口实现.
 */
public class CloudFileApi extends BaseApiRequest {

    /**
     * The credentials go straight to BaseApiRequest, which the request builders below rely on. The
     * accessToken handed to some parsers is inherited from there as well.
     */
    public CloudFileApi(String bduss, String uid, String stoken) {
        super(bduss, uid, stoken);
    }

    /**
     * 获取文件变更.
     *
     * @param cursor 上次的游标，为空时传"null"
     * @return 解析结果
     */
    public Pair<String, Boolean> getDiff(String cursor) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/diff";
        QueryParams params = new QueryParams();
        // TextUtils.isEmpty is true for both null and "", so a missing cursor is sent as the
        // literal text "null" rather than being left out.
        params.addParam("cursor", TextUtils.isEmpty(cursor) ? "null" : cursor);
        // Every call creates its own HttpRequester, and its type argument must match what the
        // parser returns, here the pair produced by DiffParser.
        return new HttpRequester<Pair<String, Boolean>>().execute(buildGetRequest(url, params),
                new DiffParser(accessToken));
    }

    /**
     * 获取文件列表.
     *
     * @param parentPath 将要获得数据的那个文件夹的路径
     * @param start 文件数据的读取起始点，大于0时才传
     * @param limit 请求的数量限制，大于0时才传
     * @param order 排序字段
     * @param desc 为true时传1，否则传0
     * @param isMember 交给解析器使用
     * @return 解析结果
     */
    public int listFiles(String parentPath, int start, int limit, String order, boolean desc, boolean isMember)
            throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/list";

        QueryParams params = new QueryParams();
        params.addParam("dir", parentPath);
        params.addParam("include", "0");
        params.addParam("order", order);
        // The boolean becomes the text flag the server expects: desc=true sends desc=1, false
        // sends desc=0.
        params.addParam("desc", desc ? "1" : "0");
        // A start or limit of zero or below is left out of the query entirely, so listFiles(dir,
        // 0, 0, ...) sends only dir, include, order and desc.
        if (start > 0) {
            params.addParam("start", String.valueOf(start));
        }
        if (limit > 0) {
            params.addParam("limit", String.valueOf(limit));
        }
        // isMember is never sent to the server. It only changes how ListDirectoryParser handles
        // the reply, and the int returned is whatever that parser yields.
        return new HttpRequester<Integer>().execute(buildGetRequest(url, params),
                new ListDirectoryParser(accessToken, isMember));
    }

    /**
     * 创建文件夹，返回值包含新建文件夹的信息.
     *
     * @param path 当前用户盘里文件夹的路径
     * @param isRtypeOne 为true时传rtype=1，否则传rtype=0
     * @param folderType 交给解析器使用
     * @param ownerUk 企业用户uk
     * @return 创建结果
     */
    public CreateFileResponse createFolder(String path, boolean isRtypeOne, int folderType,
            long ownerUk) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        // rtype is written into the URL itself rather than added to params, so it travels
        // separately from the other fields of this POST.
        String rtype = isRtypeOne ? "rtype=1" : "rtype=0";
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/create?" + rtype;
        QueryParams params = new QueryParams();
        params.addParam("path", path);
        // A zero size together with isdir=1 marks the new entry as a folder rather than a file.
        params.addParam("size", "0");
        params.addParam("isdir", "1");

        params.addParam("owner_uk", String.valueOf(ownerUk));

        // 建立时间和修改时间都取当前时间（秒）
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // Both timestamps share the same value in whole seconds, for example 12345678 ms becomes
        // "12345", so creation and modification times are equal.
        params.addParam("local_ctime", now);
        params.addParam("local_mtime", now);

        // folderType and ownerUk also go to CreateFileParser, which uses them when building the
        // CreateFileResponse.
        return new HttpRequester<CreateFileResponse>().execute(buildPostRequest(url, params),
                new CreateFileParser(accessToken, folderType, ownerUk));
    }

    /**
     * 根据文件路径或者fid批量获取文件的属性信息.
     *
     * @param pathList 文件路径列表
     * @param fidList 文件fid列表
     * @param showEmpty 是否返回dir_empty属性
     * @param showFileNum 是否返回子文件数量
     * @param showDirSize 是否返回文件夹总大小
     * @param media 缩略图数据
     * @param dLink 下载链接
     *
     * @return 文件列表
     */
    @SuppressWarnings("unchecked")
    public ArrayList<CloudFile> getFileMeta(List<FilePathInfo> pathList, List<Long> fidList,
            int showEmpty, int showFileNum, int showDirSize, int media, int dLink) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/meta";
        QueryParams params = new QueryParams();
        // Each list is optional: null or empty skips its parameter. The files can therefore be
        // named by path, by fid, or by both in one call.
        if (pathList != null && !pathList.isEmpty()) {
            Gson gson = new Gson();
            // Gson writes the FilePathInfo objects with their field names; the string is then
            // re-read by org.json and written out again, and a malformed result would throw
            // JSONException here.
            String json = gson.toJson(pathList);
            json = new JSONArray(json).toString();
            params.addParam("path_list", json);
        }
        if (fidList != null && !fidList.isEmpty()) {
            // A list of Long values becomes a plain numeric array, for example [12, 34] is sent as
            // "[12,34]".
            JSONArray jsonArray = new JSONArray(fidList);
            params.addParam("fid_list", jsonArray.toString());
        }

        // Unlike the lists, the five flags are always sent as their integer text, so showEmpty=1
        // sends showempty=1 and 0 sends showempty=0.
        params.addParam("showempty", String.valueOf(showEmpty));
        params.addParam("showfilenum", String.valueOf(showFileNum));
        params.addParam("showdirsize", String.valueOf(showDirSize));
        params.addParam("media", String.valueOf(media));
        params.addParam("dlink", String.valueOf(dLink));

        return new HttpRequester<ArrayList<CloudFile>>().execute(buildPostRequest(url, params),
                new GetFileMetaParser());
    }

    /**
     * 批量删除文件.
     *
     * @param pathList 文件路径列表
     * @param async 取值在0到2之间时才传
     * @param ondup 非空时才传
     * @param ownerUk 批量删除文件的企业用户uk
     * @return {@link FileManagerResult}
     */
    public FileManagerResult deleteFiles(List<String> pathList, int async, String ondup, long ownerUk)
            throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        // delete, move/copy and rename all post to the same filemanager endpoint and differ only
        // in the method value in the URL.
        String method = "delete";
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/filemanager?method=" + method;
        QueryParams params = new QueryParams();
        ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
        // pathList must not be null, since the enhanced for loop would throw NullPointerException;
        // an empty list sends file_list=[]. Each path becomes an object with owner_uk as text, for
        // example ownerUk 42 gives {"owner_uk":"42","path":...}.
        for (String path : pathList) {
            JSONObject obj = new JSONObject();
            obj.put("owner_uk", String.valueOf(ownerUk));
            obj.put("path", path);
            objs.add(obj);
        }
        JSONArray jsonArray = new JSONArray(objs);
        params.addParam("file_list", jsonArray.toString());

        // Only async values 0, 1 and 2 are sent; -1, 3 or anything else leaves the parameter out.
        if (async > -1 && async < 3) {
            params.addParam("async", String.valueOf(async));
        }
        // Here ondup applies to the whole batch and is skipped when null or empty, whereas
        // moveOrCopyFiles sets it per file.
        if (!TextUtils.isEmpty(ondup)) {
            params.addParam("ondup", ondup);
        }
        return new HttpRequester<FileManagerResult>().execute(buildPostRequest(url, params),
                new DeleteParser());
    }

    /**
     * 批量移动或复制文件.
     *
     * @param fileList 需要操作的文件列表
     * @param destDir 待移动/复制文件的目的路径
     * @param async 取值在0到2之间时才传
     * @param isMove 是剪切还是复制
     * @return {@link FileManagerResult}
     */
    public FileManagerResult moveOrCopyFiles(List<MoveCopyFile> fileList, String destDir, int async, boolean isMove)
            throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        // isMove picks the method name, so true posts method=move and false posts method=copy.
        String method = isMove ? "move" : "copy";
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/filemanager?method=" + method;
        QueryParams params = new QueryParams();
        JSONArray jsonArray = new JSONArray();
        for (MoveCopyFile file : fileList) {
            JSONObject obj = new JSONObject();
            // A file's ondup is written into its own entry only when non-empty, so files in one
            // batch can each carry a different conflict rule.
            if (!TextUtils.isEmpty(file.ondup)) {
                obj.put("ondup", file.ondup);
            }
            obj.put("path", file.path);
            obj.put("newname", file.name);
            // Every entry shares the same destination folder, while the source and target owner
            // come from each MoveCopyFile, along with its new name.
            obj.put("dest", destDir);
            obj.put("owner_uk", file.mFromOwnerUk);
            obj.put("to_owner_uk", file.mToOwnerUk);
            jsonArray.put(obj);
        }
        params.addParam("file_list", jsonArray.toString());
        if (async > -1 && async < 3) {
            params.addParam("async", String.valueOf(async));
        }
        return new HttpRequester<FileManagerResult>().execute(buildPostRequest(url, params),
                new FileMoveParser());
    }

    /**
     * 文件重命名.
     * @param path 待重命名文件的路径
     * @param newname 新文件名
     * @param async 取值在0到2之间时才传
     * @param ondup 非空时才传
     * @param ownerUk 企业用户uk
     * @return {@link ManageResponse}
     */
    public ManageResponse renameFile(String path, String newname, int async, String ondup, long ownerUk)
            throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String method = "rename";
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/filemanager?method=" + method;
        QueryParams params = new QueryParams();
        // Rename reuses the batch file_list format with a single entry. Here owner_uk is put as a
        // number, not as text the way deleteFiles does it.
        JSONArray fileListArr = new JSONArray();
        JSONObject originObj = new JSONObject();
        originObj.put("path", path);
        originObj.put("newname", newname);
        originObj.put("owner_uk", ownerUk);
        fileListArr.put(originObj);
        params.addParam("file_list", fileListArr.toString());
        if (async > -1 && async < 3) {
            params.addParam("async", String.valueOf(async));
        }
        if (!TextUtils.isEmpty(ondup)) {
            params.addParam("ondup", ondup);
        }
        return new HttpRequester<ManageResponse>().execute(buildPostRequest(url, params),
                new FileRenameParser());
    }

    /**
     * 获取已共享成员列表.
     *
     * @param fid 文件或文件夹fid
     * @param type 类型
     * @return GetSharedMembersResponse
     */
    public GetSharedMembersResponse getSharedMembers(long fid, int type) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        // This read of the member list is sent as a POST, with fid and type as its only fields.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/sharefile/getuser";
        QueryParams params = new QueryParams();
        params.addParam("fid", String.valueOf(fid));
        params.addParam("type", String.valueOf(type));
        return new HttpRequester<GetSharedMembersResponse>().execute(buildPostRequest(url, params),
                new GetSharedMembersParser());
    }

    /**
     * 轮询查询任务执行结果.
     * @param taskId 任务id
     * @return 任务执行结果
     */
    public FileManagerTaskResponse queryTask(long taskId) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        // The task id is appended directly to the URL and no params are passed.
        // FileManagerTaskPoller calls this repeatedly until the task's status is final.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/taskquery?taskid=" + taskId;
        return new HttpRequester<FileManagerTaskResponse>().execute(buildGetRequest(url, null),
                new TaskQueryParser());
    }

    /**
     * 创建分享链接.
     * @param fids 文件fid列表
     * @param password 分享密码
     * @param duration 过期时长
     */
    public CreateShareLinkResponse createShareLink(List<Long> fids, String password, long duration)
            throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() +  "enterprise/share/create";
        QueryParams params = new QueryParams();
        // All fids go into one JSON array. The password and duration are always added, with no
        // check for empty or zero values.
        JSONArray jsonArray = new JSONArray(fids);
        params.addParam("fid_list", jsonArray.toString());
        params.addParam("pwd", password);
        params.addParam("duration", String.valueOf(duration));

        return new HttpRequester<CreateShareLinkResponse>().execute(buildGetRequest(url, params),
                new CreateShareLinkParser());
    }

    /**
     * 搜索文件.
     * @param word 搜索关键字
     * @param start 文件第一个的偏移
     * @param limit 指定的个数
     * @param type 搜索类型
     * @param searchFlag 非空时作为search_type传
     * @param category 大于0时才传
     * @return 搜索结果
     */
    public SearchFileResponse searchFiles(String word, int start, int limit,
            int type, String searchFlag, int category) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {

        String url = ServerUrls.getPanBaseUrl() + "enterprise/file/textsearch";
        QueryParams params = new QueryParams();
        params.addParam("query", word);
        params.addParam("include", "0");
        // Unlike listFiles, start and limit are sent even when zero or negative.
        params.addParam("start", String.valueOf(start));
        params.addParam("limit", String.valueOf(limit));
        params.addParam("type", String.valueOf(type));
        // searchFlag travels under the parameter name search_type and is left out when null or
        // empty.
        if (!TextUtils.isEmpty(searchFlag)) {
            params.addParam("search_type", searchFlag);
        }
        // A category of zero or below is not sent.
        if (category > 0) {
            params.addParam("category", String.valueOf(category));
        }
        return new HttpRequester<SearchFileResponse>().execute(buildGetRequest(url, params),
                new SearchFileParser());

    }

    /**
     * 添加共享用户.
     * @param fid 需要分享的文件或者文件夹的fid
     * @param ownerUk 企业用户uk
     * @param share 分享类型
     * @param users 待添加的用户或群组
     * @return 结果：true为成功；false为失败；没有待添加的用户时为true
     */
    public boolean addShareUsers(long fid, long ownerUk, int share,
            ArrayList<ShareUserItemInfo> users) throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {

        String url = ServerUrls.getPanBaseUrl() + "enterprise/sharefile/adduser";
        // result starts as true and only the request can change it, so a null or empty user list
        // skips the network call and reports success.
        boolean result = true;
        int knt = 0;
        if (users != null && users.size() > knt) {
            QueryParams params = new QueryParams();
            params.addParam("fid", String.valueOf(fid));
            params.addParam("owner_uk", String.valueOf(ownerUk));
            params.addParam("share", String.valueOf(share));
            JSONArray infoArr = new JSONArray();
            // Groups are keyed by gid and single users by uk, and both carry their role. A group
            // with role r and id 7 becomes {"role":r,"gid":7}.
            for (ShareUserItemInfo user : users) {
                if (user.mIsGroup) {
                    // A put that throws is caught here, so that entry is left out of info while
                    // the remaining users are still added.
                    try {
                        JSONObject subObj = new JSONObject();
                        subObj.put("role", user.mRole);
                        subObj.put("gid", user.mId);
                        infoArr.put(subObj);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                } else {
                    try {
                        JSONObject subObj = new JSONObject();
                        subObj.put("role", user.mRole);
                        subObj.put("uk", user.mId);
                        infoArr.put(subObj);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }

            }
            infoArr.toString();
            // The whole list is sent as one info parameter holding the JSON array text.
            params.addParam("info", infoArr.toString());

            // Unlike the other write calls, the user changes are sent as a GET request.
            result = new HttpRequester<Boolean>().execute(buildGetRequest(url, params),
                    new AddUsersParser());
        }
        return result;
    }

    /**
     * 删除共享用户.
     * @param fid 需要删除分享的文件夹的fid
     * @param type 类型
     * @param users 待删除的用户或群组
     * @return 结果：true为成功；false为失败
     */
    public boolean deleteShareUsers(long fid, int type, ArrayList<ShareUserItemInfo> users)
            throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/sharefile/deluser";
        QueryParams params = new QueryParams();
        params.addParam("fid", String.valueOf(fid));
        params.addParam("type", String.valueOf(type));

        // Unlike addShareUsers, the request is sent even for a null or empty list, in which case
        // info is "[]".
        JSONArray infoArr = new JSONArray();
        if (users != null && users.size() > 0) {
            for (ShareUserItemInfo user : users) {
                // Removal entries name only the group or user, with no role.
                if (user.mIsGroup) {
                    try {
                        JSONObject subObj = new JSONObject();
                        subObj.put("gid", user.mId);
                        infoArr.put(subObj);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                } else {
                    try {
                        JSONObject subObj = new JSONObject();
                        subObj.put("uk", user.mId);
                        infoArr.put(subObj);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }
            }
        }
        infoArr.toString();
        params.addParam("info", infoArr.toString());
        return new HttpRequester<Boolean>().execute(buildGetRequest(url, params),
                new DelUsersParser());
    }

    /**
     * 修改共享用户权限.
     * @param fid 需要修改分享的文件夹的fid
     * @param users 待修改的用户或群组
     * @param ownerUk 用户uk
     * @return 结果：true为成功；false为失败
     */
    public boolean modifyShareUsers(long fid, ArrayList<ShareUserItemInfo> users, long ownerUk)
            throws IOException, RemoteException,
            KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            JSONException {
        // Like addShareUsers this sends owner_uk, but it has no share field, and it always sends
        // the request, with info=[] when there are no users.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/sharefile/modifyuser";
        QueryParams params = new QueryParams();
        params.addParam("fid", String.valueOf(fid));
        params.addParam("owner_uk", String.valueOf(ownerUk));
        String log = "fid: " + fid;
        JSONArray infoArr = new JSONArray();
        if (users != null && users.size() > 0) {
            for (ShareUserItemInfo user : users) {
                // Each entry carries the new role next to the gid or uk it applies to, in the same
                // shape as addShareUsers.
                if (user.mIsGroup) {
                    try {
                        JSONObject subObj = new JSONObject();
                        subObj.put("role", user.mRole);
                        subObj.put("gid", user.mId);
                        infoArr.put(subObj);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                } else {
                    try {
                        JSONObject subObj = new JSONObject();
                        subObj.put("role", user.mRole);
                        subObj.put("uk", user.mId);
                        infoArr.put(subObj);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }
            }
        }
        infoArr.toString();
        params.addParam("info", infoArr.toString());
        return new HttpRequester<Boolean>().execute(buildGetRequest(url, params),
                new ModifyUserSharePermissionParser());
    }
}
