/*
 * Formats a notice that shared folders were handed from one member to another. The wording depends
 * on whether the recipient is the signed-in account and on whether one or several paths were
 * handed over. Only the first path is shown, and it becomes the clickable span, with the
 * recipient's uk as the owner for navigation.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HandoverShareBean {

    @SerializedName("from_uk")
    public long mFromUk;

    @SerializedName("from_uname")
    public String mFromUName;

    @SerializedName("to_uk")
    public long mToUk;

    @SerializedName("to_uname")
    public String mToUName;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    @SerializedName("path_list")
    public List<String> mPathList;

    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        // Rejects an empty list and any first path of one character or less, such as the root "/".
        if (CollectionUtil.isEmpty(mPathList)
                || TextUtils.isEmpty(mPathList.get(0))
                || mPathList.get(0).length() <= 1) {
            return msgBean;
        }

        String content;
        int pathsNum = mPathList.size();
        String shortPath = mPathList.get(0);
        msgBean = new MessageShowBean();
        if (isCurrentUser(mToUk)) {
            if (pathsNum > 1) {
                content = BaseApplication.getInstance().getString(
                        StringIds.handover_you_shares);
                // The plural form appends the path count after the path; two paths give the
                // arguments sender, first path, 2.
                msgBean.mNoticeContent = String.format(content, mFromUName,
                        shortPath, pathsNum);
            } else {
                content = BaseApplication.getInstance().getString(
                        StringIds.handover_you_share);
                msgBean.mNoticeContent = String.format(content, mFromUName,
                        shortPath);
            }
        } else {
            if (pathsNum > 1) {
                content = BaseApplication.getInstance().getString(
                        StringIds.handover_other_shares);
                // For a third-party recipient, the receiver's name follows the path count.
                msgBean.mNoticeContent = String.format(content, mFromUName,
                        shortPath, pathsNum, mToUName);
            } else {
                content = BaseApplication.getInstance().getString(
                        StringIds.handover_other_share);
                msgBean.mNoticeContent = String.format(content, mFromUName,
                        shortPath, mToUName);
            }
        }
        // The click span starts at the first occurrence of the path text in the finished sentence.
        msgBean.mNormalClickPos = msgBean.mNoticeContent.indexOf(shortPath);
        msgBean.mNormalClickLen = shortPath.length();
        msgBean.mPath = shortPath;
        msgBean.mOwnerUk = mToUk;

        return msgBean;
    }

    /**
     * Compares against the uk of the account that AccountManager currently holds.
     */
    private boolean isCurrentUser(long uk) {
        return uk == AccountManager.getInstance().getUk();
    }
}
