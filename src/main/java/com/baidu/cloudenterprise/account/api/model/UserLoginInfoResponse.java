/*
 * Response body of the login-info request. Gson fills the four public fields from their matching
 * keys.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 获取手机用户登陆信息
 */
public class UserLoginInfoResponse extends Response {
    /**
     * UserLoginInfoParser returns only this value. A missing "status" key leaves it at 0.
     */
    @SerializedName("status")
    public int mStatus;
    @SerializedName("role")
    public int mRole;
    @SerializedName("requestId")
    public long mRequestId;
    @SerializedName("timestamp")
    public long mTimestamp;
}
