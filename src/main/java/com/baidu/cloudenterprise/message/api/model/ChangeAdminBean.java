/*
 * Builds the display text for an administrator-transfer notice. getShowMessage compares the
 * notice's uk with the signed-in account from AccountManager. When they match, the result code
 * picks a success or failure sentence that names the new admin. Otherwise only a pending request
 * produces text: a sentence followed by a clickable accept phrase that links to the callback URL.
 * Every other combination yields null, so callers must handle a missing bean.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.StringIds;
import com.google.gson.annotations.SerializedName;

public class ChangeAdminBean {
    /**
     * Result codes from the result field: 0 is a pending request, 1 a completed transfer and 2 a
     * failed one.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 2;
    private static final int RESULT_REQUEST = 0;

    @SerializedName("uk")
    public long mUk;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    @SerializedName("new_uk")
    public long mNewUk;

    @SerializedName("new_uname")
    public String mNewUname;

    @SerializedName("uname")
    public String mUname;

    @SerializedName("callback")
    public String mAcceptUrl;

    @SerializedName("result")
    public int mResult;

    @SerializedName("company_name")
    public String mCompanyName;

    @SerializedName("new_mail_url")
    public String mNewMailUrl;

    @SerializedName("new_mail")
    public String mNewMail;

    /**
     * 修改管理员的通知
     */
    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        if (mUk == AccountManager.getInstance().getUk()) {
            String nickName = null;
            int content = 0;
            if (mResult == RESULT_SUCCESS) {
                nickName = mNewUname;
                content = StringIds.you_transfer_manager_success;
            } else if (mResult == RESULT_FAIL) {
                nickName = mNewUname;
                content = StringIds.you_transfer_manager_fail;
            }
            // Skips the bean when the result code was neither success nor failure, or when the new
            // admin's name is empty.
            if (content != 0 && !TextUtils.isEmpty(nickName)) {
                msgBean = new MessageShowBean();
                msgBean.mNoticeContent = String.format(
                        BaseApplication.getInstance().getString(content), nickName);
            }
        } else {
            if (mResult == RESULT_REQUEST) { // 申请
                msgBean = new MessageShowBean();
                String result = String.format(
                        BaseApplication.getInstance().getString(StringIds.manager_transfer_to_you),
                        mUname);
                String acceptSentence = BaseApplication.getInstance().getString(StringIds.click_to_accept);
                // The click range covers only the appended accept phrase; a 20-character sentence
                // followed by a 4-character phrase gives a span over characters 20 to 23.
                msgBean.mNormalClickPos = result.length();
                msgBean.mNormalClickLen = acceptSentence.length();
                msgBean.mNoticeContent = result + acceptSentence;
                msgBean.mActionUrl = mAcceptUrl;
            }
        }
        return msgBean;
    }

}
