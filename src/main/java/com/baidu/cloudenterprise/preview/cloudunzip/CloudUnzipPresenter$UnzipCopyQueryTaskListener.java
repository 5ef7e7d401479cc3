package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;

/**
 * finishedCount is -1 when the result omits the copied count.
 */
public abstract interface CloudUnzipPresenter$UnzipCopyQueryTaskListener {
	public abstract void onUnzipCopyQueryTaskSuccess(String taskStatus, int errno, int finishedCount);
	public abstract void onUnzipCopyQueryTaskFailed(Bundle resultData, int errorResId);
}
