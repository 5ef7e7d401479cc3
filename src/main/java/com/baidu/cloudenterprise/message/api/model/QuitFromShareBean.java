/*
 * Formats a notice that a member left a shared folder, naming the member and the last segment of
 * the folder path.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.google.gson.annotations.SerializedName;

public class QuitFromShareBean {

    @SerializedName("notice_stype")
    public int mNoticeStype;

    @SerializedName("uk")
    public long mUk;
    // 文件夹的UK
    @SerializedName("owner_uk")
    public String mOwnerUk;

    @SerializedName("path")
    public String mPath;

    @SerializedName("uname")
    public String mUName;

    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        // Paths of one character or less, such as "/", and paths without a slash yield null.
        if (TextUtils.isEmpty(mPath) || mPath.length() <= 1) {
            return msgBean;
        }

        int lastOf = mPath.lastIndexOf("/");
        if (lastOf < 0) {
            return msgBean;
        }

        msgBean = new MessageShowBean();
        // Only the text after the last slash is shown: "/team/docs" gives "docs", and a path
        // ending in "/" gives an empty name.
        String fileName = mPath.substring(lastOf + 1);
        msgBean.mNoticeContent = String.format(BaseApplication.getInstance().getString(
                StringIds.quit_from_share), mUName, fileName);
        return msgBean;
    }
}
