/*
 * Holds the share link the server returns after one is created: its id from sid and its URL from
 * surl.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class CreateShareLinkResponse extends Response {

    private static final String TAG = "CreateShareLinkResponse";

    @SerializedName("sid")
    public String shareLinkId;

    @SerializedName("surl")
    public String shareLinkUrl;

}
