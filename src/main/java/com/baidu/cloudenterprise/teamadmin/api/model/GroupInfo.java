/*
 * Minimal group entry filled by Gson: gid is kept as a string, unlike the long groupId in
 * GroupBean, and name is the group name.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

public class GroupInfo implements NoProguard {

    private static final String TAG = GroupInfo.class.getSimpleName();

    @SerializedName("gid")
    public String gid;

    @SerializedName("name")
    public String name;
}
