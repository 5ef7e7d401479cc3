package com.baidu.cloudenterprise.sharefile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.sharefile.model.ShareFile;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of sharefile/getlist: one page of a shared folder, whether more pages follow (1) and the
 * caller's permission on the listed folder.
 */
public class ListShareFilesResponse extends Response {

    @SerializedName("list")
    public ArrayList<ShareFile> list;

    @SerializedName("has_more")
    public int hasMore;

    @SerializedName("parent_permission")
    public int parentPermission;
}
