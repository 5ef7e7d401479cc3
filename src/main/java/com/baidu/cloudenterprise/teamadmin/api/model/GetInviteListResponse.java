/*
 * Holds one page of invites: Gson fills hasMore from has_more and fills the private records list
 * with InviteMemberInfo entries, which callers read through getInviteMembers.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetInviteListResponse extends Response {

    private static final String TAG = GetInviteListResponse.class.getSimpleName();

    @SerializedName("has_more")
    public int hasMore;

    @SerializedName("records")
    private ArrayList<InviteMemberInfo> mInviteMembers;

    public ArrayList<InviteMemberInfo> getInviteMembers() {
        // Returns the list Gson built, not a copy, or null when the reply had no records key.
        return mInviteMembers;
    }
}
