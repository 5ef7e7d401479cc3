/*
 * Receives status-poll results for a copy task and routes them to the presenter's copy-query
 * listener. Success carries the status, the errno and a finished-file count. Failure carries the
 * bundle and the copy-error string. Results are skipped when the context is gone or the activity
 * is finishing.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;

class CloudUnzipPresenter$4 extends ResultReceiver {
	final CloudUnzipPresenter presenter;

	CloudUnzipPresenter$4(CloudUnzipPresenter presenter, Handler handler)
	{
		super(handler);
		this.presenter = presenter;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		super.onReceiveResult(resultCode, resultData);
		if (this.presenter.context == null)
			return;
		if (((this.presenter.context instanceof BaseActivity)) && (((BaseActivity)this.presenter.context).isFinishing()))
			return;
		switch (resultCode)
		{
			default:
				return;
			case 1:
				String taskstatus = resultData.getString("com.baidu.netdisk.extra.UNZIP_TASK_STATUS");
				int errno = resultData.getInt("extra_unzip_task_errno");
				// When the count key is missing this defaults to -1, so the listener can tell "not
				// reported" apart from zero files copied.
				int finishedCount = resultData.getInt("com.baidu.netdisk.extra.UNZIP_COPY_SUCCESS_FILE_SIZE", -1);
				if (this.presenter.unzipCopyQueryTaskListener != null)
					this.presenter.unzipCopyQueryTaskListener.onUnzipCopyQueryTaskSuccess(taskstatus, errno, finishedCount);
				break;
			case 2:
				if (this.presenter.unzipCopyQueryTaskListener == null)
					break;
				// A failed poll passes the bundle through unchanged for the listener to inspect.
				this.presenter.unzipCopyQueryTaskListener.onUnzipCopyQueryTaskFailed(resultData, R.string.unzip_file_copy_error);
		}
	}
}
