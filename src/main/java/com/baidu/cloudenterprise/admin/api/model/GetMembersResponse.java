/*
 * Holds one page of member records plus the has_more int flag; getUserInfos returns the parsed
 * MemberInfo list itself, which is null when the reply has no records key.
 */
package com.baidu.cloudenterprise.admin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetMembersResponse extends Response {

	@SerializedName("has_more")
	public int hasMore;

	@SerializedName("records")
	private ArrayList<MemberInfo> mMembersInfos;

	private static final String TAG = "GetMembersResponse";

	public ArrayList<MemberInfo> getUserInfos() {
		return mMembersInfos;
	}
}
