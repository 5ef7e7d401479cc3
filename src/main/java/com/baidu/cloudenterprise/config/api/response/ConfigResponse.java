/*
 * Gson model of one config entry: conf_key fills name, while value and version map by field name.
 */
package com.baidu.cloudenterprise.config.api.response;

import com.baidu.cloudenterprise.kernel.util.NoProguard;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse implements NoProguard {

    @SerializedName("conf_key")
    public String name;

	public String value;

    public int version;

}
