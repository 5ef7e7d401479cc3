/*
 * Holds one user's name and role as Gson reads them from the uname and role keys.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * One user of an enterprise/user/info reply.
 */
public class UserInfo implements NoProguard {

    @SerializedName("uname")
    public String uname;

    @SerializedName("role")
    public int role;
}
