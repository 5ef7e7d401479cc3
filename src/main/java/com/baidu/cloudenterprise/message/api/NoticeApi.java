/*
 * Builds GET requests for the message endpoints under ServerUrls.getPanBaseUrl() and runs each
 * through an HttpRequester. Each endpoint has its own parser, which turns the response into the
 * method's return value. The constructor passes the credentials to BaseApiRequest, and
 * buildGetRequest and accessToken are inherited. The constructor is protected, so the tasks in
 * this package create one instance per call. Key, algorithm, JSON, I/O and remote exceptions
 * propagate to those tasks.
 */
package com.baidu.cloudenterprise.message.api;

import android.text.TextUtils;

import com.baidu.cloudenterprise.base.api.BaseApiRequest;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.HttpRequester;
import com.baidu.cloudenterprise.kernel.net.QueryParams;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.message.api.model.ListNoticeResultBean;
import com.baidu.cloudenterprise.message.api.model.SendActionResponse;
import com.baidu.cloudenterprise.message.api.parser.DeleteNoticeParser;
import com.baidu.cloudenterprise.message.api.parser.ListNoticeParser;
import com.baidu.cloudenterprise.message.api.parser.MarkReadParser;
import com.baidu.cloudenterprise.message.api.parser.ResponseErrnoParser;
import com.baidu.cloudenterprise.message.api.parser.SendActionParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息相关业务API.
 */
public class NoticeApi extends BaseApiRequest {
    protected NoticeApi(String bduss, String uid, String stoken) {
        super(bduss, uid, stoken);
    }

    /**
     * 列举消息列表.
     *
     * @param type 消息类型.
     * @param start 消息起始记录
     * @param limit 消息大小
     * @return 消息列表
     */
    public ListNoticeResultBean listNotices(int type, int start, int limit) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, IOException,
            RemoteException {
        // Every endpoint path is appended to the same base url, so changing the base affects all
        // calls here.
        String url = ServerUrls.getPanBaseUrl() + "enterprise/notice/list";

        QueryParams params = new QueryParams();
        params.addParam("type", String.valueOf(type));
        params.addParam("start", String.valueOf(start));
        params.addParam("limit", String.valueOf(limit));

        // A request that starts at record 0 counts as a refresh: start 0 gives true and start 20
        // gives false. The flag, the access token and the type are passed to ListNoticeParser.
        boolean refresh = start == 0;
        HttpRequester<ListNoticeResultBean> httpRequester = new HttpRequester<>();
        return httpRequester.execute(buildGetRequest(url, params),
                new ListNoticeParser(accessToken, refresh, type));
    }

    /**
     * 标记消息已阅读.
     *
     * @param type 消息类型.
     * @param msgId 消息id
     * @param msgCtime 消息时间戳
     * @return boolean 是否成功
     */
    public boolean markNoticeRead(int type, String msgId, long msgCtime) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, IOException,
            RemoteException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/notice/markread";

        QueryParams params = new QueryParams();
        params.addParam("type", String.valueOf(type));
        params.addParam("msg_id", msgId);
        // The id and creation time identify the message that MarkReadTask found as the newest
        // unread one.
        params.addParam("msg_ctime", String.valueOf(msgCtime));
        HttpRequester<Boolean> httpRequester = new HttpRequester<>();
        return httpRequester.execute(buildGetRequest(url, params),
                new MarkReadParser());

    }

    /**
     * 批量删除消息.
     *
     * @param msgIds 待删除的列表
     * @return 删除的消息条数
     */
    public int deleteNotices(Collection<String> msgIds) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, IOException,
            RemoteException {
        int nums = 0;
        // When CollectionUtil.isEmpty reports the collection as empty, no request is made and 0 is
        // returned.
        if (!CollectionUtil.isEmpty(msgIds)) {
            String url = ServerUrls.getPanBaseUrl() + "enterprise/notice/delete";
            // The ids are sent as one JSON array string, so ids a and b become ["a","b"] in
            // msg_id_list.
            JSONArray jsonArray = new JSONArray(msgIds);
            QueryParams params = new QueryParams();
            params.addParam("msg_id_list", jsonArray.toString());

            HttpRequester<Integer> httpRequester = new HttpRequester<>();
            // DeleteNoticeParser supplies the count that DeleteNoticesTask checks; it deletes
            // locally only when the count is positive.
            nums = httpRequester.execute(buildGetRequest(url, params),
                    new DeleteNoticeParser());
        }
        return nums;
    }

    /**
     * 发送反馈.
     *
     * @param type 反馈类型
     * @return 反馈结果
     */
    public int sendFeedback(int type) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, IOException,
            RemoteException {
        String url = ServerUrls.getPanBaseUrl() + "enterprise/notice/feedbacksend";

        QueryParams params = new QueryParams();
        params.addParam("type", String.valueOf(type));

        HttpRequester<Integer> httpRequester = new HttpRequester<>();
        // ResponseErrnoParser yields the number that FeedbackTask compares with 0 to choose its
        // result code.
        return httpRequester.execute(buildGetRequest(url, params),
                new ResponseErrnoParser());

    }

    /**
     * 发送操作反馈到服务器.
     *
     * @param actionUrl 操作url，由服务器提供
     * @return {@link SendActionResponse}
     */
    public SendActionResponse sendAction(String actionUrl) throws KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, IOException,
            RemoteException {
        SendActionResponse result = null;
        // A null or empty action url returns null without a request. Otherwise the url is
        // requested as given, with no query parameters added.
        if (!TextUtils.isEmpty(actionUrl)) {
            HttpRequester<SendActionResponse> httpRequester = new HttpRequester<>();
            result = httpRequester.execute(buildGetRequest(actionUrl, null),
                    new SendActionParser());
        }
        return result;
    }
}
