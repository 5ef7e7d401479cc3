/*
 * Gson target for the reply to a file or folder creation request: each field is filled from the
 * JSON key in its SerializedName, and CreateFileParser checks the inherited errno before handing
 * it on.
 */
package com.baidu.cloudenterprise.transfer.io.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * @ClassName CreateFileResponse
 * @Description 文件(file)/文件夹(dir)创建结果实体类
 */
public class CreateFileResponse extends Response {

    @SerializedName("fs_id")
    public long mFsId;

    @SerializedName("path")
    public String mPath;

    @SerializedName("ctime")
    public long mCTime;

    @SerializedName("mtime")
    public long mMTime;

    @SerializedName("server_filename")
    public String mServerFileName;

    @SerializedName("status")
    public int mStatus;

    @SerializedName("md5")
    public String mMd5;

    /**
     * Kept as the raw int the server sends, not converted to a boolean.
     */
    @SerializedName("isdir")
    public int mIsDir;



}
