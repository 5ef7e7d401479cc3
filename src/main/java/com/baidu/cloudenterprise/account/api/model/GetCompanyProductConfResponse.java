/*
 * Response body of the company product configuration request. Gson fills it, and the inherited
 * errno is checked by CompanyProductConfParser.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GetCompanyProductConfResponse extends Response {
    private static final String TAG = "GetCompanyVersionConfResponse";
    /**
     * 企业版本相关设置信息
     */
    @SerializedName("records")
    public CompanyProductListInfo mRecords;
    /**
     * 时间戳
     */
    @SerializedName("timestamp")
    public long mTimestamp;
}
