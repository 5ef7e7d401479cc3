/*
 * Gson model for a versioned Android entry, where browser_download_url fills browserDownloadUrl;
 * toString prints the array's contents.
 */
package com.baidu.cloudenterprise.config.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AndroidPath {
    public int ver;
    @SerializedName("browser_download_url")
    public String[] browserDownloadUrl;

    @Override
    public String toString() {
        return "AndroidPath [ver=" + ver + ", browserDownloadUrl="
            + Arrays.toString(browserDownloadUrl) + "]";
    }

}
