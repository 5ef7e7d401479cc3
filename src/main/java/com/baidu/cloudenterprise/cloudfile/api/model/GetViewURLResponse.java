/*
 * Holds a preview address reply; Gson sets the public url field from the JSON "url" key.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 获取文件预览地址返回body
 * 
 */
public class GetViewURLResponse extends Response {
    private static final String TAG = "GetViewURLResponse";
    @SerializedName("url")
    public String url;
}
