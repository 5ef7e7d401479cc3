package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;

/**
 * onUnzipListOperating receives a task id to poll with queryUnzipListTask.
 */
public abstract interface CloudUnzipPresenter$UnzipListFinishListener {
	public abstract void onUnzipListSuccess(String parentPath, int fileSize);
	public abstract void onUnzipListOperating(String taskId);
	public abstract void onUnzipListFailed(Bundle resultData, int errorResId);
}
