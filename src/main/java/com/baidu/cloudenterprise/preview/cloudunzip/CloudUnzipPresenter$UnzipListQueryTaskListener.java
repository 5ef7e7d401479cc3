package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;

/**
 * errno is 0 when the query result does not include one.
 */
public abstract interface CloudUnzipPresenter$UnzipListQueryTaskListener {
	public abstract void onUnzipListQueryTaskSuccess(String taskStatus, int errno);
	public abstract void onUnzipListQueryTaskFailed(Bundle resultData, int errorResId);
}
