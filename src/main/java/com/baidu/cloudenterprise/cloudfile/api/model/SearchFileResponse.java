/*
 * Holds one page of search results, with the search type and a more-results flag, all read by
 * Gson.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 搜索文件返回
 * 
 */
public class SearchFileResponse extends Response {
    private static final String TAG = "SearchFileResponse";
    @SerializedName("search_type")
    public String searchType;
    @SerializedName("list")
    private ArrayList<SearchFile> searchResult;
    @SerializedName("has_more")
    private int hasMore;

    /**
     * has_more arrives as a number, and only exactly 1 gives true; 0, 2 or a missing key, which
     * leaves the field at 0, all give false.
     */
    public boolean isHasMore() {
        return hasMore == 1;
    }

    public ArrayList<SearchFile> getSearchResult() {
        return searchResult;
    }

}
