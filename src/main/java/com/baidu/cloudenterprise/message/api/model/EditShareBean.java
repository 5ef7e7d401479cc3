/*
 * Describes a file upload, a folder creation or a deletion in a shared folder. The public
 * getShowMessage picks a string id from notice_stype and file_count. The private overload then
 * splits the first file's path into a parent folder and a file name and formats both into that
 * string. It marks the parent folder as the clickable span and records the owner uk for
 * navigation. An unknown subtype, an empty file list, a zero owner uk, an empty path or a path
 * without a slash yields null.
 */
package com.baidu.cloudenterprise.message.api.model;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EditShareBean {
    /**
     * Subtype codes from notice_stype; any other value leaves msgType at 0 and produces null.
     */
    private static final int NOTICE_STYPE_UPLOAD_TO_SHARE = 1;
    private static final int NOTICE_STYPE_CREATE_IN_SHARE = 2;
    private static final int NOTICE_STYPE_DELETE_IN_SHARE = 4;

    @SerializedName("uk")
    public long mUk;

    @SerializedName("uname")
    public String mUName;

    @SerializedName("file_list")
    public List<FileInfoBean> mFileList;

    @SerializedName("notice_stype")
    public int mNoticeStype;

    @SerializedName("file_count")
    public int mFileCount;

    public MessageShowBean getShowMessage() {
        MessageShowBean msgBean = null;
        if (!CollectionUtil.isEmpty(mFileList)) {
            int msgType = 0;
            switch (mNoticeStype) {
                case NOTICE_STYPE_UPLOAD_TO_SHARE:
                    // More than one file selects the plural sentence, but the path shown is still
                    // only the first file's.
                    msgType = (mFileCount > 1) ? StringIds.upload_files_to_share
                            : StringIds.upload_file_to_share;
                    break;
                case NOTICE_STYPE_CREATE_IN_SHARE:
                    msgType = StringIds.create_folder_in_share;
                    break;
                case NOTICE_STYPE_DELETE_IN_SHARE:
                    msgType = (mFileCount > 1) ? StringIds.delete_files_in_share
                            : StringIds.delete_file_in_share;
                    break;
            }
            if (msgType != 0) {
                msgBean = getShowMessage(msgType);
            }
        }
        return msgBean;
    }

    private MessageShowBean getShowMessage(int msgType) {
        MessageShowBean msgBean = new MessageShowBean();
        msgBean.mOwnerUk = mFileList.get(0).mOwnerUk;
        String path = mFileList.get(0).mPath;
        if (0 != msgBean.mOwnerUk && !TextUtils.isEmpty(path)) {
            String parentFolder;
            int lastOf = path.lastIndexOf("/");
            // A slash at index 0 means a top-level item, so the parent is the root: "/a.txt" gives
            // parent "/" and name "a.txt", while "/x/a.txt" gives parent "/x".
            if (lastOf == 0) {
                parentFolder = path.substring(0, 1);
            } else if (lastOf > 0) {
                parentFolder = path.substring(0, lastOf);
            } else {
                return null;
            }
            String fileName = path.substring(lastOf + 1);
            msgBean.mNoticeTitle = mUName;
            msgBean.mNoticeContent = String.format(BaseApplication.getInstance()
                    .getString(msgType), fileName, parentFolder);
            // The click span starts at the last occurrence of the parent folder text in the
            // finished sentence and runs for the folder's length.
            msgBean.mNormalClickPos = msgBean.mNoticeContent
                    .lastIndexOf(parentFolder);
            msgBean.mNormalClickLen = parentFolder.length();
            msgBean.mPath = parentFolder;
        } else {
            msgBean = null;
        }
        return msgBean;
    }

}
