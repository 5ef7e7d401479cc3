/*
 * Gson model of a file record: each public field is filled from the JSON key named in its
 * SerializedName, and keys missing from the body leave the field at zero or null.
 */
package com.baidu.cloudenterprise.transfer.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName RapidUploadInfo
 * @Description 秒传成功信息实体
 */
public class RapidUploadInfo {
    @SerializedName("fs_id")
    public long mFsid;
    @SerializedName("md5")
    public String mMd5;
    @SerializedName("path")
    public String mPath;
    /**
     * ctime and mtime stay as the raw long numbers from the server; no unit conversion happens
     * here.
     */
    @SerializedName("ctime")
    public long mCTime;
    @SerializedName("mtime")
    public long mMTime;
    @SerializedName("isdir")
    public int mIsDir;
    @SerializedName("owner_uk")
    public long mOwnerUk;
    @SerializedName("size")
    public long mSize;
}
