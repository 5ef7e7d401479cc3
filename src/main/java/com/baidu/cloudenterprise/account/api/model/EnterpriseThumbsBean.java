/*
 * Gson-filled holder for the "url1" and "icon" strings of an enterprise's "thumbs" object.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.google.gson.annotations.SerializedName;

public class EnterpriseThumbsBean {
	/**
	 * 图片地址
	 */
	@SerializedName("url1")
	public String mUrl1;
	/**
	 * 图标
	 */
	@SerializedName("icon")
	public String mIcon;
}
