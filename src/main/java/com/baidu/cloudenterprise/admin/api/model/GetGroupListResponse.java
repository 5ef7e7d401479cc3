/*
 * Gson target for the group-list reply, mapping its list array to GroupInfo entries that each hold
 * a gid and a name.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetGroupListResponse extends Response {
    private static final String TAG = "GetGroupListResponse";

    @SerializedName("list")
    public ArrayList<GroupInfo> mGroupInfos;
}
