/*
 * Synchronous client for the enterprise team-administration endpoints. Each method joins a path to
 * ServerUrls.getPanBaseUrl(), fills QueryParams, builds a request with one of the inherited
 * builders and runs it through a new HttpRequester with a matching parser, returning the parsed
 * value. Link generation and modification use buildGetRequest; delete, info and red-status use
 * buildSimpleGetRequest with no parameters; every other call uses buildPostRequest. No method
 * catches anything, so I/O, remote, JSON and key-store exceptions all reach the caller. The tasks
 * shown here catch them and map them to result codes.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.teamadmin.api.model.GenInviteLinkResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GetGroupListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteInfoResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GetInviteListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GetMembersResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.GroupUserListResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.InviteOperationResponse;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.teamadmin.api.parser.DeleteInviteLinkParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GenInviteLinkParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GetGroupListParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GetInviteInfoParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GetInviteListParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GetMembersParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GetRedPointParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GroupListParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.GroupUserListParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.InviteOperationParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.ModifyInviteLinkParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.ModifyMemberInfoParser;
import com.baidu.cloudenterprise.teamadmin.api.parser.SendTokenParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamAdminApi extends BaseApiRequest {

    /**
     * Protected, so only this package and subclasses can build clients; the tasks pass their
     * bduss, uid and stoken, with the uid landing in the qid parameter.
     */
    protected TeamAdminApi(String bduss, String qid, String stoken) {
        super(bduss, qid, stoken);
    }

    /**
     * 从服务器获取成员列表
     */
    public GetMembersResponse getMembers(int start, int limit)
            throws IOException, RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        // start and limit page through the member list and go as decimal strings, e.g. start 0 and
        // limit 50 become "0" and "50"; GetMembersParser turns the reply into the returned
        // GetMembersResponse.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/user/list";
        QueryParams queryParams = new QueryParams();
        queryParams.addParam("start", String.valueOf(start));
        queryParams.addParam("limit", String.valueOf(limit));

        HttpRequester<GetMembersResponse> requester = new HttpRequester<GetMembersResponse>();

        return requester.execute(buildPostRequest(url, queryParams), new GetMembersParser());
    }

    /**
     * @param keyword 关键字
     */
    public GetMembersResponse searchMembers(int start, int limit,
            String keyword) throws IOException, RemoteException, JSONException,
            KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException {
        // Same paging as getMembers plus the keyword under "query", parsed by the same
        // GetMembersParser, so search results share the member list response type; the keyword is
        // sent exactly as given.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/user/search";
        QueryParams queryParams = new QueryParams();
        queryParams.addParam("start", String.valueOf(start));
        queryParams.addParam("limit", String.valueOf(limit));
        queryParams.addParam("query", keyword);

        HttpRequester<GetMembersResponse> requester = new HttpRequester<GetMembersResponse>();

        return requester.execute(buildPostRequest(url, queryParams), new GetMembersParser());
    }

    /**
     * @param arrays 数组，邀请状态码
     * @param start  起始条数
     * @param limit  限制条数
     */
    public GetInviteListResponse getInviteList(Integer[] arrays, int start,
            int limit) throws IOException, RemoteException, JSONException,
            KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/invite/list";
        QueryParams queryParams = new QueryParams();
        queryParams.addParam("start", String.valueOf(start));
        queryParams.addParam("limit", String.valueOf(limit));

        // The status codes are serialized into one JSON array string, e.g. {1, 3} becomes "[1,3]"
        // and an empty array becomes "[]"; arrays must not be null because its length is read in
        // the loop.
        JSONArray jsonArrays = new JSONArray();

        for (int i = 0; i < arrays.length; i++) {
            jsonArrays.put(arrays[i]);
        }

        queryParams.addParam("arrStatus", jsonArrays.toString());

        HttpRequester<GetInviteListResponse> requester = new HttpRequester<GetInviteListResponse>();

        return requester.execute(buildPostRequest(url, queryParams), new GetInviteListParser());
    }

    /**
     * @param arrays 数组，邀请id
     * @param type   操作类型
     * @return 处理后的信息
     */
    public InviteOperationResponse operateInvites(String[] arrays, int type)
            throws IOException, RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/invite/oper";
        QueryParams queryParams = new QueryParams();
        queryParams.addParam("type", String.valueOf(type));
        // The invite ids become one JSON string array, e.g. {"a", "b"} gives ["a","b"], sent under
        // "ids" next to the numeric type; a null arrays fails on its length.
        JSONArray jsonArrays = new JSONArray();

        for (int i = 0; i < arrays.length; i++) {
            jsonArrays.put(arrays[i]);
        }

        queryParams.addParam("ids", jsonArrays.toString());

        HttpRequester<InviteOperationResponse> requester = new HttpRequester<InviteOperationResponse>();

        return requester.execute(buildPostRequest(url, queryParams), new InviteOperationParser());
    }

    /**
     * @param uk 用户Id
     */
    public GetGroupListResponse getUserGroups(long uk) throws IOException,
            RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        // Looks up the groups of one user, unlike getGroupList, which lists groups under a parent
        // path.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/group/grouplist";
        QueryParams queryParams = new QueryParams();
        // uk is sent as a decimal string; the parsed group list is what GetGroupNamesTask reduces
        // to names.
        queryParams.addParam("uk", String.valueOf(uk));

        HttpRequester<GetGroupListResponse> requester = new HttpRequester<GetGroupListResponse>();

        return requester.execute(buildPostRequest(url, queryParams), new GetGroupListParser());
    }

    /**
     * 编辑成员信息，可提交 uname, phone, email, quota, vcode
     *
     * @param info  成员信息
     * @param token 验证码
     */
    public Response modifyMember(MemberInfo info, String token)
            throws IOException, RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        // Only the fields the caller filled in are sent, so a MemberInfo with just uk and quota
        // set produces a payload with only those two keys.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/user/modify";
        QueryParams queryParams = new QueryParams();

        // Text fields are added only when non-empty and quota only when positive, so null or empty
        // strings and a zero or negative quota leave those keys out, while uk is always present.
        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("uk", info.uk);
        if (!TextUtils.isEmpty(info.name)) {
            jsonInfo.put("uname", info.name);
        }
        if (!TextUtils.isEmpty(info.phone)) {
            jsonInfo.put("phone", info.phone);
        }
        if (!TextUtils.isEmpty(info.email)) {
            jsonInfo.put("email", info.email);
        }
        if (info.quota > 0) {
            // API needs quota in bytes
            jsonInfo.put("quota", info.quota * 1024L * 1024L * 1024L);
        }
        if (!TextUtils.isEmpty(token)) {
            jsonInfo.put("vcode", token);
        }

        // The object is serialized as a single JSON string under the info parameter rather than as
        // separate parameters.
        queryParams.addParam("info", jsonInfo.toString());

        HttpRequester<Response> requester = new HttpRequester<Response>();
        return requester.execute(buildPostRequest(url, queryParams), new ModifyMemberInfoParser());
    }

    /**
     * 向电话号码发出token
     *
     * @param phone
     */
    public Response sendPhoneToken(String phone) throws IOException,
            RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/company/sendtoken";
        QueryParams queryParams = new QueryParams();

        // The phone is sent unchanged under "phone"; SendTokenParser reduces the reply to a plain
        // Response.
        queryParams.addParam("phone", phone);

        HttpRequester<Response> requester = new HttpRequester<Response>();
        return requester.execute(buildPostRequest(url, queryParams), new SendTokenParser());

    }

    /**
     * 生成邀请链接
     *
     * @param quota  企业用户容量
     * @param expire 邀请链接失效时间，小于0时不传
     */
    public GenInviteLinkResponse genInviteLink(int quota, long expire)
            throws IOException, RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/invite/genlink";
        QueryParams queryParams = new QueryParams();

        // Zero still counts as an expiry and is sent; only negative values, e.g. -1, omit the
        // parameter, while quota is always sent.
        if (expire >= 0) {
            queryParams.addParam("expire", String.valueOf(expire));
        }

        queryParams.addParam("quota", String.valueOf(quota));

        HttpRequester<GenInviteLinkResponse> requester = new HttpRequester<GenInviteLinkResponse>();

        // This call uses a GET with parameters, unlike the POSTs used for member and group data.
        return requester.execute(buildGetRequest(url, queryParams), new GenInviteLinkParser());
    }

    /**
     * 删除激活邀请链接
     */
    public boolean deleteInvite() throws IOException, RemoteException,
            JSONException, KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException {
        // Deletes the active link without naming it; DeleteInviteTask maps a true result to code 1
        // and false to code 2.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/invite/delete";

        HttpRequester<Boolean> requester = new HttpRequester<Boolean>();
        // Sent without QueryParams; the parser's Boolean is unboxed into the boolean return value.
        return requester.execute(buildSimpleGetRequest(url), new DeleteInviteLinkParser());
    }

    /**
     * 获取已有邀请链接信息
     */
    public GetInviteInfoResponse getInviteInfo() throws IOException,
            RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        // Takes no arguments and asks for whatever link is currently active.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/invite/getinfo";

        HttpRequester<GetInviteInfoResponse> requester = new HttpRequester<GetInviteInfoResponse>();
        // Sent without QueryParams; GetInviteInfoTask passes the parsed object on as a Parcelable.
        return requester.execute(buildSimpleGetRequest(url), new GetInviteInfoParser());
    }

    /**
     * 激活邀请链接修改
     *
     * @param expire    过期时间
     * @param enterpriseSize 容量大小
     * @param shortLink 短链接
     */
    public boolean modifyInvite(long expire, int enterpriseSize, String shortLink)
            throws IOException, RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        // Changes the link identified by shortLink, whereas genInviteLink creates a new one.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/invite/modify";
        QueryParams queryParams = new QueryParams();

        // All three values are always sent, so unlike genInviteLink a negative expire goes to the
        // server as it is; shortLink is not checked for null or empty.
        queryParams.addParam("expire", String.valueOf(expire));
        queryParams.addParam("quota", String.valueOf(enterpriseSize));
        queryParams.addParam("short", shortLink);

        HttpRequester<Boolean> requester = new HttpRequester<Boolean>();
        return requester.execute(buildGetRequest(url, queryParams), new ModifyInviteLinkParser());
    }

    /**
     * 获取邀请链接显示或者隐藏标志
     */
    public boolean getInviteRedStatus() throws IOException, RemoteException,
            JSONException, KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException {
        // GetRedPointParser reduces the reply to one Boolean flag.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/invite/getred";

        HttpRequester<Boolean> requester = new HttpRequester<Boolean>();
        // Sent without QueryParams; the parser's Boolean is unboxed into the boolean return value.
        return requester.execute(buildSimpleGetRequest(url), new GetRedPointParser());
    }

    /**
     * @param parentPath 父目录path
     * @param start      起始条数
     * @param limit      限制条数
     */
    public GroupListResponse getGroupList(String parentPath, int start,
            int limit) throws IOException, RemoteException, JSONException,
            KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/group/list";
        QueryParams queryParams = new QueryParams();
        // parent_path is sent unchanged, and start and limit as decimal strings; GroupListParser
        // builds the returned GroupListResponse.
        queryParams.addParam("parent_path", parentPath);
        queryParams.addParam("start", String.valueOf(start));
        queryParams.addParam("limit", String.valueOf(limit));

        HttpRequester<GroupListResponse> requester = new HttpRequester<GroupListResponse>();
        return requester.execute(buildPostRequest(url, queryParams), new GroupListParser());
    }

    /**
     * 获取组内的用户
     *
     * @param gid    组ID
     * @param iter   迭代参数
     * @param ukOnly 是否只获取uk
     */
    public GroupUserListResponse getGroupUsers(long gid, int iter, int ukOnly)
            throws IOException, RemoteException, JSONException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/group/userlist";
        QueryParams queryParams = new QueryParams();
        // gid, iter and uk_only go as decimal strings; ukOnly is an int, so a caller passes a
        // number such as 1 or 0 rather than a boolean.
        queryParams.addParam("gid", String.valueOf(gid));
        queryParams.addParam("iter", String.valueOf(iter));
        queryParams.addParam("uk_only", String.valueOf(ukOnly));

        HttpRequester<GroupUserListResponse> requester = new HttpRequester<GroupUserListResponse>();
        return requester.execute(buildPostRequest(url, queryParams), new GroupUserListParser());
    }
}
