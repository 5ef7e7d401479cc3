/*
 * Parses the message-list reply into a ListNoticeResultBean, stores the readable messages and
 * signals a newer high-priority one. parseListNotice checks errno and has toShowMessages turn each
 * raw entry into a display bean chosen by its notice_stype. It saves those beans through
 * MessageDbOperations for the bduss account, then compares the creation times of priority-1
 * messages with the "new_message_time" value in ConfigStore2. When a newer one turns up, the
 * stored time moves forward and a local broadcast carries its text and type. Because that key
 * keeps the newest time seen, a later reply with no newer priority-1 message sends nothing.
 */
package com.baidu.cloudenterprise.message.api.parser;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.kernel.net.HttpResponseReader;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.net.parser.IApiResultParseable;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.message.api.model.ApplyToJoinBean;
import com.baidu.cloudenterprise.message.api.model.BaseMsgBean;
import com.baidu.cloudenterprise.message.api.model.ChangeAdminBean;
import com.baidu.cloudenterprise.message.api.model.ChangeMemberInfoBean;
import com.baidu.cloudenterprise.message.api.model.ChangeSubAdminBean;
import com.baidu.cloudenterprise.message.api.model.EditShareBean;
import com.baidu.cloudenterprise.message.api.model.FeedbackInfoBean;
import com.baidu.cloudenterprise.message.api.model.ForbidIpBean;
import com.baidu.cloudenterprise.message.api.model.HandoverShareBean;
import com.baidu.cloudenterprise.message.api.model.ListNoticeResponse;
import com.baidu.cloudenterprise.message.api.model.ListNoticeResultBean;
import com.baidu.cloudenterprise.message.api.model.MessageInfoBean;
import com.baidu.cloudenterprise.message.api.model.MessageShowBean;
import com.baidu.cloudenterprise.message.api.model.NormalMsgBean;
import com.baidu.cloudenterprise.message.api.model.QuitFromShareBean;
import com.baidu.cloudenterprise.message.api.model.ShareLinkByMisBean;
import com.baidu.cloudenterprise.message.api.model.SpecialDomainBean;
import com.baidu.cloudenterprise.message.api.model.SpecialLogoBean;
import com.baidu.cloudenterprise.message.api.model.UserAddToShareBean;
import com.baidu.cloudenterprise.message.storage.db.MessageDbOperations;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表API的JSON结构解析器
 */
public class ListNoticeParser implements IApiResultParseable {
    /**
     * bduss selects the account's message store; clear (the first page was asked for) and
     * msgType (the type asked for) are passed unchanged to saveMessages.
     */
    private String bduss;
    private boolean clear;
    private int msgType;

    public ListNoticeParser(String bduss, boolean clear, int msgType) {
        this.bduss = bduss;
        this.clear = clear;
        this.msgType = msgType;
    }

    @Override
    public Object parse(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        return parseListNotice(httpResponseReader);
    }

    /**
     * 消息列表API 返回json数据解析器
     */
    public ListNoticeResultBean parseListNotice(HttpResponseReader httpResponseReader) throws RemoteException, IOException, JSONException {
        ListNoticeResponse mResourceResponse = null;

        // Syntax errors, bad arguments and running out of memory while mapping a large body are
        // all reported as JSONException. An IOException from readBody passes through unchanged.
        try {
            String jsonBody = httpResponseReader.readBody();
            String contentLog = "content = " + jsonBody;
            Gson gson = new Gson();
            mResourceResponse = gson.fromJson(jsonBody, ListNoticeResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        } catch (OutOfMemoryError e) {
            throw new JSONException(e.getMessage());
        }
        String responseLog = "resourceResponse:" + mResourceResponse;
        // Gson can return null instead of throwing when there is no JSON value, so this check
        // keeps the errno read below from failing.
        if (mResourceResponse == null) {
            throw new JSONException("ListNoticeParser JsonParser is null.");
        }

        // A non-zero errno throws before anything is saved or broadcast, so a failed reply leaves
        // the store and the stored time untouched.
        if (0 != mResourceResponse.errno) {
            throw new RemoteException(mResourceResponse.errno, null);
        }

        ListNoticeResultBean result = new ListNoticeResultBean();
        // mResult starts as true, so a page with no usable messages still counts as success; when
        // messages exist it is replaced by what saveMessages reports. mCount is set only for a
        // non-empty list, and it counts display beans, which can be fewer than the raw entries.
        result.mResult = true;

        ArrayList<MessageShowBean> messages = toShowMessages(mResourceResponse.mNoticeInfoList);

        if (CollectionUtil.isNotEmpty(messages)) {
            result.mCount = messages.size();
            // Saving comes before the broadcast, so the message is already stored when the
            // broadcast is sent. clear and msgType are passed on as given to the constructor.
            MessageDbOperations operations = new MessageDbOperations(bduss);
            result.mResult = operations.saveMessages(BaseApplication.getContext(), messages, clear, msgType);

            // 找出比上次记录时间更新的最新一条高优先级消息
            MessageShowBean newTopMessage = null;
            // Worked example: with a stored time of 100 and messages (priority 1, time 120), (1,
            // 150) and (0, 200), lastId goes to 120 and then 150, so the 150 message is chosen.
            // The 200 message is skipped for its priority. The strict > means a message whose time
            // equals the stored value is not picked again.
            long lastId = ConfigStore2.getInstance().getLong("new_message_time");
            for (MessageShowBean msg : messages) {
                if (msg.mPriority == 1 && msg.mMsgCTime > lastId) {
                    lastId = msg.mMsgCTime;
                    newTopMessage = msg;
                }
            }

            // The new time is committed before the broadcast goes out. Receivers read the text and
            // type under the "msg_content_key" and "msg_type_key" extras.
            if (newTopMessage != null) {
                ConfigStore2.getInstance().putLong("new_message_time", newTopMessage.mMsgCTime);
                ConfigStore2.getInstance().commit();
                Intent intent = new Intent("com.baidu.cloudenterprise.ACTION_NEW_MESSAGES_NOTIFICATION");
                intent.putExtra("msg_content_key", newTopMessage.mNoticeContent);
                intent.putExtra("msg_type_key", newTopMessage.mMsgType);
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
            }
        }

        // Only the value 1 means more pages exist; any other value, such as 0 or 2, gives false.
        result.mHasMore = mResourceResponse.mHasMore == 1;

        return result;
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Each entry's mContent is
     * parsed twice: once with JSONObject to read notice_stype, then with Gson into the bean class
     * that code selects.
     */
    private ArrayList<MessageShowBean> toShowMessages(List<MessageInfoBean> messages) {
        ArrayList<MessageShowBean> showMessages = null;
        if (CollectionUtil.isEmpty(messages)) {
            return showMessages;
        }

        showMessages = new ArrayList<MessageShowBean>();
        for (MessageInfoBean message : messages) {
            try {
                // getInt throws a JSONException when notice_stype is missing or not numeric; the
                // catch below then drops only this entry.
                JSONObject jObj = new JSONObject(message.mContent);
                int noticeStype = jObj.getInt("notice_stype");
                MessageShowBean showBean = null;
                // The listed codes are single bit values, and some share a bean class: 1, 2 and 4
                // all map to EditShareBean. Any code not listed falls to BaseMsgBean.
                switch (noticeStype) {
                    case 1:
                    case 2:
                    case 4:
                        EditShareBean editShareBean = new Gson().fromJson(message.mContent, EditShareBean.class);
                        showBean = editShareBean.getShowMessage();
                        break;
                    case 8:
                    case 16:
                    case 128:
                        UserAddToShareBean userAddToShareBean = new Gson().fromJson(message.mContent, UserAddToShareBean.class);
                        // Only code 128 passes true, so codes 8 and 16 get the other form of the
                        // show message.
                        showBean = userAddToShareBean.getShowMessage(noticeStype == 128);
                        break;
                    case 32:
                        HandoverShareBean handoverBean = new Gson().fromJson(message.mContent, HandoverShareBean.class);
                        showBean = handoverBean.getShowMessage();
                        break;
                    case 64:
                        QuitFromShareBean quitShareBean = new Gson().fromJson(message.mContent, QuitFromShareBean.class);
                        showBean = quitShareBean.getShowMessage();
                        break;

                    case 256:
                        ForbidIpBean forbidIpBean = new Gson().fromJson(message.mContent, ForbidIpBean.class);
                        showBean = forbidIpBean.getShowMessage();
                        break;
                    case 512:
                        ShareLinkByMisBean shareLinkByMisBean = new Gson().fromJson(message.mContent, ShareLinkByMisBean.class);
                        showBean = shareLinkByMisBean.getShowMessage();
                        break;
                    case 1024:
                        SpecialDomainBean specialDomainBean = new Gson().fromJson(message.mContent, SpecialDomainBean.class);
                        showBean = specialDomainBean.getShowMessage();
                        break;
                    case 2048:
                        SpecialLogoBean specialLogoBean = new Gson().fromJson(message.mContent, SpecialLogoBean.class);
                        showBean = specialLogoBean.getShowMessage();
                        break;

                    case 4096:
                    case 8192:
                        ChangeAdminBean changeAdminBean = new Gson().fromJson(message.mContent, ChangeAdminBean.class);
                        showBean = changeAdminBean.getShowMessage();
                        break;
                    case 262144:
                        ChangeSubAdminBean changeSubAdminBean = new Gson().fromJson(message.mContent, ChangeSubAdminBean.class);
                        showBean = changeSubAdminBean.getShowMessage();
                        break;
                    case 16384:
                        ChangeMemberInfoBean chantgeMemberInfoBean = new Gson().fromJson(message.mContent, ChangeMemberInfoBean.class);
                        showBean = chantgeMemberInfoBean.getShowMessage();
                        break;

                    case 32768:
                    case 65536:
                        NormalMsgBean normalMsgBean = new Gson().fromJson(message.mContent, NormalMsgBean.class);
                        showBean = normalMsgBean.getShowMessage();
                        break;
                    case 524288:
                        FeedbackInfoBean feedbackInfoBean = new Gson().fromJson(message.mContent, FeedbackInfoBean.class);
                        showBean = feedbackInfoBean.getShowMessage();
                        break;

                    case 131072:
                        ApplyToJoinBean applyToJoinBean = new Gson().fromJson(message.mContent, ApplyToJoinBean.class);
                        showBean = applyToJoinBean.getShowMessage();
                        break;

                    default:
                        BaseMsgBean baseMsgBean = new Gson().fromJson(message.mContent, BaseMsgBean.class);
                        showBean = baseMsgBean.getShowMessage();
                        break;
                }
                // A bean with empty display text is dropped. For kept beans, the id, type,
                // creation time, read flag and priority are copied from the list entry, so the
                // priority and time that parseListNotice compares come from the entry itself.
                if (showBean != null && !TextUtils.isEmpty(showBean.mNoticeContent)) {
                    showBean.mMsgId = message.mMsgId;
                    showBean.mMsgType = message.mType;
                    showBean.mMsgCTime = message.mCTime;
                    showBean.mIsRead = message.mIsRead;
                    showBean.mPriority = message.mPriority;

                    showMessages.add(showBean);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return showMessages;
    }
}
