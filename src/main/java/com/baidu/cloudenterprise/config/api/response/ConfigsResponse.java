/*
 * Gson model of the fetch reply: the JSON list array fills configs, and errno comes from Response.
 */
package com.baidu.cloudenterprise.config.api.response;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigsResponse extends Response {

    @SerializedName("list")
    public List<ConfigResponse> configs;
}
