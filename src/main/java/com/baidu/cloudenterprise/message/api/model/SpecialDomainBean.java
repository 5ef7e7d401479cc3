/*
 * Gson fills these fields from a message's JSON, and getShowMessage always returns a new
 * MessageShowBean whose text is the pass or reject resource formatted with the domain.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.google.gson.annotations.SerializedName;

/**
 * 定制化域名通知类型消息
 * 
 */
public class SpecialDomainBean {
    /**
     * 审核结果:通过
     */
    private static final int RESULT_PASS = 1;

    /**
     * 审核的域名
     */
    @SerializedName("domain")
    public String mDomain;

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
        // Only a result of exactly 1 counts as passed. A 0, which an absent result field leaves,
        // and every other value take the reject text.
        if (mResult == RESULT_PASS) {
            /* 通过 */
            showBean.mNoticeContent =
                    String.format(BaseApplication.getInstance().getString(StringIds.special_domain_pass), mDomain);
        }
        else {
            /* 不通过 */
            showBean.mNoticeContent =
                    String.format(BaseApplication.getInstance().getString(StringIds.special_domain_no_pass), mDomain);
        }

        // Only mNoticeContent is filled; the other display fields keep their defaults.
        return showBean;
    }
}
