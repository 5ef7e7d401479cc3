/*
 * Reply to generating an invite link: Gson fills mTimestamp from timestamp and mUri from uri, on
 * top of the base Response fields.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GenInviteLinkResponse extends Response {

    private static final String TAG = GenInviteLinkResponse.class.getSimpleName();

    @SerializedName("timestamp")
    public long mTimestamp;

    @SerializedName("uri")
    public String mUri;
}
