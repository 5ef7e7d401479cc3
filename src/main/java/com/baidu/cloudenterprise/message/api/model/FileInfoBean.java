package com.baidu.cloudenterprise.message.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Only the first entry of EditShareBean.mFileList is read. A zero owner_uk hides it.
 */
public class FileInfoBean {
    @SerializedName("path")
    public String mPath;
    @SerializedName("owner_uk")
    public long mOwnerUk;
}
