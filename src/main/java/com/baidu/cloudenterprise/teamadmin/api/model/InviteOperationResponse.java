/*
 * Reply to an invite operation: Gson fills mTimestamp from timestamp and the int mUpgrade from
 * upgrade, on top of the base Response fields.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class InviteOperationResponse extends Response {

    private static final String TAG = InviteOperationResponse.class.getSimpleName();

    @SerializedName("timestamp")
    public long mTimestamp;

    @SerializedName("upgrade")
    public int mUpgrade;
}
