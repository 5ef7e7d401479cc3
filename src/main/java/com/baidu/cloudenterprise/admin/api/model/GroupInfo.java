/*
 * One group entry from the group-list reply, holding its gid and name as Gson-parsed strings.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

public class GroupInfo implements NoProguard {
    private static final String TAG = "GroupInfo";

    @SerializedName("gid")
    public String gid;

    @SerializedName("name")
    public String name;
}
