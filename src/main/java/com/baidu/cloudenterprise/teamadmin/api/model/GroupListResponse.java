/*
 * Holds one page of groups: Gson fills hasMore from has_more and fills groupList from list with
 * GroupBean objects.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupListResponse extends Response {

    private static final String TAG = GroupListResponse.class.getSimpleName();

    /* 是否还有更多 */
    @SerializedName("has_more")
    public int hasMore;

    /* 群组列表 */
    @SerializedName("list")
    public ArrayList<GroupBean> groupList;


    public ArrayList<GroupBean> getGroupList() {
        // Returns the public groupList field itself, so changes made by a caller show in this
        // response.
        return groupList;
    }
}
