/*
 * Carries the taskid string returned for a manual copy request, on top of the base Response
 * fields.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

/**
 * 手动转存返回结构
 */
public class UnzipFileCopyResponse extends Response {
	
	private static final String TAG = UnzipFileCopyResponse.class.getSimpleName();
	
	@SerializedName("taskid")
	public String taskid;

}
