/*
 * Gson fills these fields from a message's JSON. getShowMessage checks the name and ID lists, the
 * path and the permission, then builds a MessageShowBean holding the owner, path and permission
 * text, the path's span within that text and the share target. It returns null when any check
 * fails.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 有人拉你ID加入到他的共享目录
 * 
 */
public class UserAddToShareBean {

    /**
     * 共享目录
     */
    @SerializedName("path")
    public String mPath;

    /**
     * 姓名列表
     */
    @SerializedName("name_list")
    public List<String> mNameList;

    /**
     * 用户UK
     */
    @SerializedName("uk")
    public long mUk;

    /**
     * 用户ID列表
     */
    @SerializedName("uid_list")
    public List<String> mUidList;

    /**
     * 组ID列表
     */
    @SerializedName("gid_list")
    public List<String> mGidList;

    /**
     * 和他人FT的权限 read,edit,upload
     */
    @SerializedName("to_auth")
    public String mToAuth;

    /**
     * 通知类型
     */
    @SerializedName("notice_stype")
    public int mNoticeStype;

    /**
     * 所有者UK
     */
    @SerializedName("owner_uk")
    public long mOwnerUk;

    /**
     * 所有者名字
     */
    @SerializedName("uname")
    public String mUName;

    /**
     * @category 将当前对象中的数据转换为显示对象
     * @param isModify 是否为修改消息，主要用于设置文案是新增还是修改
     */
    public MessageShowBean getShowMessage(boolean isModify) {
        MessageShowBean showBean = null;
        // The list contents never reach the text; only the name list and at least one of the two
        // ID lists must be non-empty.
        if (!CollectionUtil.isEmpty(mNameList) && (!CollectionUtil.isEmpty(mGidList)
                || !CollectionUtil.isEmpty(mUidList))) {

            // A path shorter than two characters, such as '/', gives null.
            if (!TextUtils.isEmpty(mPath) && mPath.length() >= 2) {
                String auth = getAuth();
                if (!TextUtils.isEmpty(auth)) {
                    showBean = new MessageShowBean();
                    int noticeContentId =
                            isModify ? StringIds.modify_you_to_share : StringIds.add_you_to_share;
                    showBean.mNoticeContent =
                            String.format(BaseApplication.getInstance().getString(noticeContentId),
                                    mUName, mPath, auth);
                    // indexOf takes the first match and gives -1 if the path is absent. For
                    // example, for the text 'Tom added you to /docs, read' and the path /docs, the
                    // position is 17 and the length is 5.
                    showBean.mNormalClickPos = showBean.mNoticeContent.indexOf(mPath);
                    showBean.mNormalClickLen = mPath.length();
                    // MessageDbOperations saves these as share_path and share_owner_uk only if the
                    // path is non-empty and the UK is non-zero.
                    showBean.mPath = mPath;
                    showBean.mOwnerUk = mOwnerUk;
                }
            }
        }

        return showBean;
    }

    /**
     * @category 返回权限显示的内容
     */
    private String getAuth() {
        int id = 0;
        if (!TextUtils.isEmpty(mToAuth)) {
            // Matching is case-sensitive: any word but read, edit or upload, such as 'Read',
            // leaves id at 0, so getShowMessage returns null.
            switch (mToAuth) {
                case "read":
                    id = StringIds.add_to_auth_read;
                    break;
                case "edit":
                    id = StringIds.add_to_auth_edit;
                    break;
                case "upload":
                    id = StringIds.add_to_auth_upload;
                    break;
                default:
                    break;
            }
        }

        return (id == 0) ? null : BaseApplication.getInstance().getString(id);
    }
}
