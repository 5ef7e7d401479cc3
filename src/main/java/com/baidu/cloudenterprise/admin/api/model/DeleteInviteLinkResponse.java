/*
 * Gson target for the delete-invite-link reply, adding only the server timestamp to the base
 * Response fields.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class DeleteInviteLinkResponse extends Response {

	private static final String TAG = "DeleteInviteLinkResponse";

	@SerializedName("timestamp")
	private long mTimestamp;
}
