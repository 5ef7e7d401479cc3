/*
 * Response body of the user-info request: a list of UserInfo from "records" plus a timestamp. Both
 * fields are private and exposed only through getters.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.baidu.cloudenterprise.cloudfile.api.model.UserInfo;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetUserInfoResponse extends Response {

    private static final String TAG = "GetUserInfoResponse";

    @SerializedName("records")
    private ArrayList<UserInfo> mUserInfos;
    /**
     * Has no SerializedName, so Gson matches it by its field name, "timestamp".
     */
    private long timestamp;

    /**
     * @return the mUserInfos
     */
    public ArrayList<UserInfo> getUserInfos() {
        // Returns the list instance itself, not a copy, so changes made by callers are seen by
        // this object. UserInfoParser rejects responses where it is null or empty.
        return mUserInfos;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
