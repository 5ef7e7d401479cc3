/*
 * Holds the highlighted file name and abstract text for one search hit; abstract is a Java
 * keyword, so SerializedName maps it to mAbstract.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索结果摘要信息
 * 
 */
public class SearchHighlight {
    private static final String TAG = "SearchHighlight";
    @SerializedName("filename")
    public String fileName;
    @SerializedName("abstract")
    public String mAbstract;
}
