/*
 * Holds one page of team members: Gson fills hasMore from has_more and fills the private records
 * list with MemberInfo entries, which getUserInfos returns.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetMembersResponse extends Response {

    private static final String TAG = GetMembersResponse.class.getSimpleName();

    @SerializedName("has_more")
    public int hasMore;

    @SerializedName("records")
    private ArrayList<MemberInfo> mMembersInfos;

    public ArrayList<MemberInfo> getUserInfos() {
        // Returns the same list instance Gson built, or null when records was absent.
        return mMembersInfos;
    }
}
