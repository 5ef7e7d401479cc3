/*
 * Receives the results of a file-list unzip request on the handler's thread and hands each one to
 * the presenter's current list listener. Result code 1 reports success with a parent path and
 * size, 3 reports a running task id, and 2 reports failure. Results are dropped when the presenter
 * has no context or its BaseActivity is finishing.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;

class CloudUnzipPresenter$1 extends ResultReceiver {
	final CloudUnzipPresenter presenter;

	CloudUnzipPresenter$1(CloudUnzipPresenter presenter, Handler handler)
	{
		super(handler);
		this.presenter = presenter;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		super.onReceiveResult(resultCode, resultData);
		// Checking this first keeps listeners from being called into a screen that is already
		// being torn down.
		if (this.presenter.context == null)
			return;
		if (((this.presenter.context instanceof BaseActivity)) && (((BaseActivity)this.presenter.context).isFinishing()))
			return;
		// Codes other than 1, 2 and 3 are ignored; the default label comes first, but Java still
		// matches the numbered cases.
		switch (resultCode)
		{
			default:
				return;
			case 1:
				String parentPath = resultData.getString("com.baidu.cloudenterprise.RESULT");
				int fileSize = resultData.getInt("com.baidu.netdisk.extra.UNZIP_TASK_FILES_SIZE");
				if (this.presenter.unzipListFinishListener != null)
					this.presenter.unzipListFinishListener.onUnzipListSuccess(parentPath, fileSize);
				break;
			case 3:
				// A running task reports only its id, which is the id that queryUnzipListTask
				// takes.
				String taskid = resultData.getString("com.baidu.netdisk.extra.UNZIP_TASKID");
				if (this.presenter.unzipListFinishListener != null)
					this.presenter.unzipListFinishListener.onUnzipListOperating(taskid);
				break;
			case 2:
				if (this.presenter.unzipListFinishListener == null)
					break;
				// A failure forwards the raw bundle together with the list-error string resource.
				this.presenter.unzipListFinishListener.onUnzipListFailed(resultData, R.string.unzip_file_list_error);
		}
	}
}
