/*
 * Receives the results of a request to copy unzipped files and routes them to the presenter's copy
 * listener. Code 1 is success with no data, code 3 carries a running task id, and code 2 is
 * failure. Nothing is delivered once the context is null or the BaseActivity is finishing.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;

class CloudUnzipPresenter$3 extends ResultReceiver {
	final CloudUnzipPresenter presenter;

	CloudUnzipPresenter$3(CloudUnzipPresenter presenter, Handler handler)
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
				// Success carries no payload; the listener only learns that the copy completed.
				if (this.presenter.unzipCopyFinishListener != null)
					this.presenter.unzipCopyFinishListener.onUnzipCopySuccess();
				break;
			case 3:
				// This task id is what queryUnzipCopyTask polls.
				String taskid = resultData.getString("com.baidu.netdisk.extra.UNZIP_TASKID");
				if (this.presenter.unzipCopyFinishListener != null)
					this.presenter.unzipCopyFinishListener.onUnzipCopyOperating(taskid);
				break;
			case 2:
				if (this.presenter.unzipCopyFinishListener == null)
					break;
				// The failure callback uses the copy-error string rather than the list one.
				this.presenter.unzipCopyFinishListener.onUnzipCopyFailed(resultData, R.string.unzip_file_copy_error);
		}
	}
}
