/*
 * Extends a cloud file entry with the highlight block Gson reads from the JSON "highlighting" key.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索文件列表项信息
 * 
 */
public class SearchFile extends CloudFile {
    private static final String TAG = "SearchFile";

    @SerializedName("highlighting")
    public SearchHighlight mHighlight;
}
