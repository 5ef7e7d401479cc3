package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;

/**
 * Callbacks for starting a copy. errorResId is the copy error string.
 */
public abstract interface CloudUnzipPresenter$UnzipCopyFinishListener {
	public abstract void onUnzipCopySuccess();
	public abstract void onUnzipCopyOperating(String taskId);
	public abstract void onUnzipCopyFailed(Bundle resultData, int errorResId);
}
