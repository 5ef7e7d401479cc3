/*
 * Holds the reply to deleting an invite link: the base Response fields plus a long that Gson fills
 * from the JSON key timestamp.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class DeleteInviteLinkResponse extends Response {

    private static final String TAG = DeleteInviteLinkResponse.class.getSimpleName();

    @SerializedName("timestamp")
    private long mTimestamp;
}
