package com.baidu.cloudenterprise.sharefile.model;

import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of a shared-folder listing: a CloudFile with the caller's permission on it and whether
 * the caller has collected it.
 */
public class ShareFile extends CloudFile {

    /**
     * 1 view, 2 upload, 3 edit.
     */
    @SerializedName("permission")
    public int permission;

    /**
     * 1 when collected, 0 otherwise.
     */
    @SerializedName("is_collect")
    public int isCollect;
}
