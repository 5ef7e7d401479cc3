/*
 * Response body of the quota request. Gson fills the private fields directly, and QuotaParser
 * passes on only the QuotaBean.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GetQuotaInfoResponse extends Response {

    private static final String TAG = "GetQuotaInfoResponse";
    @SerializedName("records")
    private QuotaBean mQuota;
    /**
     * The field is read from the "timestamp" key but has no accessor.
     */
    @SerializedName("timestamp")
    private long mTimstamp;
    
    /**
     * Returns the parsed quota, or null when the JSON has no "records" key.
     */
    public QuotaBean getQuota() {
        return mQuota;
    }
}
