/*
 * Holds one page of an incremental change listing: changed entries keyed by string, the cursor,
 * and flags for whether more pages follow or whether a reset was signaled.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DiffResponse extends Response {
    public String cursor;
    public Map<String, CloudFile> entries;
    @SerializedName("has_more")
    public boolean hasMore;
    public boolean reset;
}
