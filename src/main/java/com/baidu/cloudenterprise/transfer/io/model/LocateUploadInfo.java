/*
 * Plain Gson model for the info object nested inside LocateUploadResponse, holding host, server
 * list, server time, client IP and expiry as sent.
 */
package com.baidu.cloudenterprise.transfer.io.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocateUploadInfo {
    @SerializedName("host")
    public String mHost;

    /**
     * Left null by Gson when the key is absent from the body.
     */
    @SerializedName("server")
    public List<String> mServer;

    @SerializedName("server_time")
    public long mServerTime;

    @SerializedName("client_ip")
    public String mClientIP;

    @SerializedName("expire")
    public int mExpire;
}
