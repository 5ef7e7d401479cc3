/*
 * Response body of the enterprise-info request, read by EnterpriseInfoParser. It carries the uk,
 * the enterprise record and a timestamp alongside the inherited errno.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

public class GetEnterpriseInfoResponse extends Response {
	/**
	 * 企业uk
	 */
	@SerializedName("uk")
	public long mUk;
	
	/**
	 * 企业信息
	 */
	@SerializedName("records")
	public EnterpriseInfoBean mRecords;

	/**
	 * 时间戳
	 */
	@SerializedName("timestamp")
	public long mTimestamp;

}
