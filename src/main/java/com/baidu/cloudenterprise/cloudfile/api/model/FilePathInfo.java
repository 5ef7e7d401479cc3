/*
 * Names one file by its path and owner id for requests; Gson maps the fields to the path and
 * owner_uk keys.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.google.gson.annotations.SerializedName;

public class FilePathInfo {

    private static final String TAG = "FilePathInfo";

    @SerializedName("path")
    public String path;

    @SerializedName("owner_uk")
    public long ownerUk;

    public FilePathInfo(String path, long ownerUk) {
        this.path = path;
        this.ownerUk = ownerUk;
    }
}
