/*
 * Server reply to a notice-delete request, adding the count field to the shared Response fields.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class DeleteNoticeResponse extends Response {
    @SerializedName("count")
    public int mCount;
}
