/*
 * Gson target for the generate-invite-link reply, carrying the link's uri string and the server
 * timestamp beside Response's fields.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GenInviteLinkResponse extends Response {

	private static final String TAG = "GenInviteLinkResponse";

	@SerializedName("uri")
	public String mUri;

	@SerializedName("timestamp")
	public long mTimestamp;
}
