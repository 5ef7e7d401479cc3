/*
 * Gson fills these fields from a message's JSON, and getShowMessage always returns a new
 * MessageShowBean that holds the pass or reject resource text without formatting, so the logo URL
 * and names never reach the text.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.google.gson.annotations.SerializedName;

/**
 * 定制化Logo通知类型消息
 * 
 */
public class SpecialLogoBean {
    /**
     * 审核结果:通过
     */
    private static final int RESULT_PASS = 1;

    /**
     * logo路径
     */
    @SerializedName("logo_url")
    public String mLogoUrl;

    /**
     * 用户名称
     */
    @SerializedName("uname")
    public String mUName;

    /**
     * 通知类型
     */
    @SerializedName("notice_stype")
    public int mNoticeStype;

    /**
     * 百度账号UK
     */
    @SerializedName("uk")
    public long mUk;

    /**
     * 审核结果:1=通过,其他=不通过
     */
    @SerializedName("result")
    public int mResult;

    /**
     * @category 将当前对象中的数据转换为显示对象
     */
    public MessageShowBean getShowMessage() {
        MessageShowBean showBean = new MessageShowBean();
        // Exactly 1 means passed; any other value, including the 0 left by a missing field,
        // selects the reject text.
        if (mResult == RESULT_PASS) {
            /* 通过 */
            showBean.mNoticeContent = BaseApplication.getInstance().getString(StringIds.special_logo_pass);
        }
        else {
            /* 未通过 */
            showBean.mNoticeContent = BaseApplication.getInstance().getString(StringIds.special_logo_no_pass);
        }

        // Only mNoticeContent is set.
        return showBean;
    }
}
