/*
 * Holds the fields shared by device API replies, which Gson maps from request_id, error_code and
 * error_msg.
 */
package com.baidu.cloudenterprise.device.api.model;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse {
    private static final String TAG = "DeviceResponse";
    @SerializedName(value = "request_id")
    public long requestId;
    @SerializedName(value = "error_code")
    public int errorCode;
    @SerializedName(value = "error_msg")
    public String errorMsg;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, requestId 7, errorCode 0 and a null errorMsg give
        // "request_id:7,error_code:0,error_msg:null".
        sb.append("request_id:").append(requestId)
                .append(",error_code:").append(errorCode)
                .append(",error_msg:").append(errorMsg);
        return sb.toString();
    }
}
