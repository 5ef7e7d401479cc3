/*
 * Holds one page of invitation records from the invite-list reply; hasMore is the server's
 * has_more flag as an int, and getInviteMembers returns the list as parsed, null when the reply
 * lacks records.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetInviteListResponse extends Response {

	@SerializedName("records")
	private ArrayList<InviteMemberInfo> mInviteMembers;

	@SerializedName("has_more")
	public int hasMore;

	private static final String TAG = "GetInviteListResponse";

	public ArrayList<InviteMemberInfo> getInviteMembers() {
		return mInviteMembers;
	}

}
