/*
 * Plain notice whose msg text is shown as is; getShowMessage always returns a bean, with null
 * content when msg is absent.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.google.gson.annotations.SerializedName;

public class NormalMsgBean {

    @SerializedName("msg")
    public String mMsg;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    public NormalMsgBean() {
    }

    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = new MessageShowBean();
        msgBean.mNoticeContent = mMsg;
        return msgBean;
    }
}
