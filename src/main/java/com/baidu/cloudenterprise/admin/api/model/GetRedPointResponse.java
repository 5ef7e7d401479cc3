/*
 * Gson target for a reply whose red boolean says whether the red-point flag is set.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GetRedPointResponse extends Response {

    @SerializedName("red")
    public boolean red;

    private static final String TAG = "GetRedPointResponse";
}
