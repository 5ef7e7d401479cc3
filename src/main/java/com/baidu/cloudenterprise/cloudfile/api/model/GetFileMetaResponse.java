/*
 * Holds the body of a batch file or directory metadata reply, with Gson filling the list from the
 * JSON "list" key.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 批量获取文件或目录的metas信息返回body
 * 
 */
public class GetFileMetaResponse extends Response {
    private static final String TAG = "GetFileMetaResponse";
    @SerializedName("list")
    private ArrayList<CloudFile> mFileMetaList;

    /**
     * 返回文件或目录的metas信息列表
     * 
     * @return 文件或目录metas信息列表
     */
    public ArrayList<CloudFile> getFileMetaList() {
        // Returns the list itself, not a copy, so it is null when the reply had no "list" key.
        return mFileMetaList;
    }

}
