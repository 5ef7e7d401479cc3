/*
 * Reply carrying a list of groups: Gson maps the JSON array list to GroupInfo entries, each
 * holding a string gid and a name.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetGroupListResponse extends Response {

    private static final String TAG = GetGroupListResponse.class.getSimpleName();

    @SerializedName("list")
    public ArrayList<GroupInfo> mGroupInfos;
}
