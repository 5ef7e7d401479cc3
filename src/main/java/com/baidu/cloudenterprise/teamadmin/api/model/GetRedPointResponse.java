/*
 * Reply with a single flag, red, that Gson reads from the JSON boolean key red alongside the base
 * Response fields.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GetRedPointResponse extends Response {

    private static final String TAG = GetRedPointResponse.class.getSimpleName();

    @SerializedName("red")
    public boolean red;
}
