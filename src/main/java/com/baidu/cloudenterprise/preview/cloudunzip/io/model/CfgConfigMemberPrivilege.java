package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * 会员功能权限配置
 */
public class CfgConfigMemberPrivilege {

    /**
     * 云解压功能相关限制
     */
    @SerializedName("clound_unzip")
	public CfgConfigCloudUnzip mCloundUnZip;
}
