package com.baidu.cloudenterprise.transfer.io.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.baidu.cloudenterprise.transfer.transmitter.locate.LocateDownloadUrls;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of enterprise/file/locatedownload: the urls the file can be fetched from, best first.
 */
public class LocateDownloadResponse extends Response {

    @SerializedName("urls")
    public List<LocateDownloadUrls> mUrls;
}
