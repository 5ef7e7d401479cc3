/*
 * Fallback notice model: the server's default_msg text is shown unchanged as the notice content,
 * with no formatting or click target.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 通知统一格式
 */
public class BaseMsgBean {
    @SerializedName("default_msg")
    public String mDefaultMsg;

    public MessageShowBean getShowMessage() {
        MessageShowBean bean = new MessageShowBean();
        bean.mNoticeContent = mDefaultMsg;
        return bean;
    }
}
