package com.baidu.cloudenterprise.transfer.transmitter.locate;

import com.google.gson.annotations.SerializedName;

/**
 * One url a file can be downloaded from.
 */
public class LocateDownloadUrls {

    @SerializedName("url")
    public String url;

    @Override
    public String toString() {
        return "LocateDownloadUrls [url=" + url + "]";
    }
}
