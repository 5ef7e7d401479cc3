/*
 * Formats an IP-restriction notice for setting or changing an allowed range, or releasing it.
 * is_set selects the sentence. Setting and changing both insert the user name with the from and to
 * addresses, while any other value inserts only the name.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForbidIpBean {
    /**
     * Codes from is_set; any value other than 1 and 2 is treated as a release.
     */
    private static final int FORBID_SET = 1;
    private static final int FORBID_CHANGE = 2;

    @SerializedName("uk")
    public long mUk;

    @SerializedName("uname")
    public String mUName;

    @SerializedName("name_list")
    public List<String> mNameList;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    /**
     * 1表示设置 2表示变更
     */
    @SerializedName("is_set")
    public int mIsSet;

    @SerializedName("to_ip")
    public String mToIp;

    @SerializedName("from_ip")
    public String mFromIp;

    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        // name_list is only checked for emptiness and is not shown; an empty list suppresses the
        // notice.
        if (CollectionUtil.isEmpty(mNameList)) {
            return msgBean;
        }

        msgBean = new MessageShowBean();
        String content;
        if (mIsSet == FORBID_SET) {
            content = BaseApplication.getInstance().getString(StringIds.forbid_ip_set);
            msgBean.mNoticeContent = String.format(content, mUName, mFromIp,
                    mToIp);
        } else if (mIsSet == FORBID_CHANGE) {
            content = BaseApplication.getInstance().getString(StringIds.forbid_ip_change);
            msgBean.mNoticeContent = String.format(content, mUName, mFromIp,
                    mToIp);
        } else {
            content = BaseApplication.getInstance().getString(
                    StringIds.forbid_ip_release);
            msgBean.mNoticeContent = String.format(content, mUName);
        }

        return msgBean;
    }
}
