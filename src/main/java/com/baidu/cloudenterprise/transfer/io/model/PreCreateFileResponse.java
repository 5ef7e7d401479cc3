package com.baidu.cloudenterprise.transfer.io.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of enterprise/file/precreate.
 */
public class PreCreateFileResponse extends Response {

    /**
     * 2 when the server already holds the content: the file is there, no block is sent.
     */
    @SerializedName("return_type")
    public int mReturnType;

    /**
     * Indexes of the blocks the server still needs; the others count as sent. Empty or absent:
     * nothing is sent and the file is created from the block md5s alone.
     */
    @SerializedName("block_list")
    public List<Integer> mBlockList;

    @SerializedName("uploadid")
    public String mUploadId;

    @SerializedName("upload_sign")
    public String mUploadSign;
}
