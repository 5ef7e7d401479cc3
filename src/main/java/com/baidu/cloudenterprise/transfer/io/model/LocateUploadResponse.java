/*
 * Reply to the upload-location request; LocateUploadParser fills it and the nested info object in
 * one Gson pass.
 */
package com.baidu.cloudenterprise.transfer.io.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * @ClassName LocateUploadResponse
 * @Description 获取上传路径返回结果实体类
 */
public class LocateUploadResponse extends Response {
    @SerializedName("info")
    public LocateUploadInfo mInfo;
}
