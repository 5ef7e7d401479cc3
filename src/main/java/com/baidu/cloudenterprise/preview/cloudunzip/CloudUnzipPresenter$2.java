/*
 * Receives status-query results for a file-list unzip task and routes them to the presenter's
 * list-query listener. Code 1 passes the task status and errno, and code 2 passes the failure
 * bundle. Results are discarded when there is no context or the BaseActivity is finishing.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;

class CloudUnzipPresenter$2 extends ResultReceiver {
	final CloudUnzipPresenter presenter;

	CloudUnzipPresenter$2(CloudUnzipPresenter presenter, Handler handler)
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
				String taskStatus = resultData.getString("com.baidu.netdisk.extra.UNZIP_TASK_STATUS");
				// The errno is read with getInt's default, so it comes back as 0 when the key is
				// absent.
				int errno = resultData.getInt("extra_unzip_task_errno");
				if (this.presenter.unzipListQueryTaskListener != null)
					this.presenter.unzipListQueryTaskListener.onUnzipListQueryTaskSuccess(taskStatus, errno);
				break;
			case 2:
				if (this.presenter.unzipListQueryTaskListener == null)
					break;
				// A failed query reuses the same list-error string as the list request.
				this.presenter.unzipListQueryTaskListener.onUnzipListQueryTaskFailed(resultData, R.string.unzip_file_list_error);
		}
	}
}
