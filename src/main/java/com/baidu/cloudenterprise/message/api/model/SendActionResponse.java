/*
 * Server reply to a notice action request, adding a msg text to the shared Response fields.
 */
package com.baidu.cloudenterprise.message.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class SendActionResponse extends Response {
    @SerializedName("msg")
    public String mMsg;
}
