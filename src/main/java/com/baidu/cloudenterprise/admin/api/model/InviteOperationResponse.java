/*
 * Gson target for replies to invitation operations, carrying a server timestamp and the int
 * upgrade field beside Response's own fields.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class InviteOperationResponse extends Response {
	private static final String TAG = "InviteOperationResponse";

    @SerializedName("timestamp")
	public long mTimestamp;

	@SerializedName("upgrade")
    public int mUpgrade;
}
