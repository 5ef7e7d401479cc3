/*
 * Formats a notice that sub-administrator rights were granted or removed, naming the manager who
 * made the change.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.google.gson.annotations.SerializedName;

public class ChangeSubAdminBean {
    /**
     * Values of is_set: 0 removes the rights and 1 grants them; any other value gives no text.
     */
    private static final int CANEL_SUCCESS = 0;
    private static final int SET_SUCCESS = 1;

    @SerializedName("is_set")
    public int mIsSet;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    @SerializedName("manager_name")
    public String mManagerName;

    /**
     * 子管理员信息 1：设为子管理员 0：取消子管理员权限
     */
    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        String content = null;

        if (mIsSet == SET_SUCCESS) {
            content = BaseApplication.getInstance().getString(StringIds.set_child_manager);
        } else if (mIsSet == CANEL_SUCCESS) {
            content = BaseApplication.getInstance().getString(StringIds.cancel_child_manager);
        }
        // content stays null for unknown is_set values, so the method returns null rather than an
        // empty notice.
        if (!TextUtils.isEmpty(content)) {
            msgBean = new MessageShowBean();
            msgBean.mNoticeContent = String.format(content, mManagerName);
        }
        return msgBean;
    }
}
