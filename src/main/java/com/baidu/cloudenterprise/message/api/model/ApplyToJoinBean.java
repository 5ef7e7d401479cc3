/*
 * Turns an apply-to-join notice into display text by formatting the applicant's name into the
 * localized apply_to_join sentence.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.google.gson.annotations.SerializedName;

public class ApplyToJoinBean {

    @SerializedName("uname")
    public String mUName;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    /**
     * Always returns a new bean with only mNoticeContent set, so the title, click range and URL
     * keep their defaults.
     */
    public MessageShowBean getShowMessage() {
        String content = BaseApplication.getInstance()
                .getString(StringIds.apply_to_join);
        MessageShowBean msgBean = new MessageShowBean();
        msgBean.mNoticeContent = String.format(content, mUName);
        return msgBean;
    }
}
