/*
 * Gathers the locally stored file rows, not directories, found under one folder path, queues them
 * on the presenter's download service and shows a toast based on how many were queued.
 * doInBackground runs queueDirFiles off the main thread, and onPostExecute passes the count to
 * showResult.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.database.Cursor;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.transfer.DownloadFlowAlertListener;
import com.baidu.cloudenterprise.transfer.DownloadTaskGenerator;
import com.baidu.cloudenterprise.transfer.task.enqueue.DownloadTaskCallback;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class ZipDirFileCountTask extends AsyncJob {
	private  final CloudUnzipPresenter presenter;
	private final String dirPath;
	private final int taskMode;

	ZipDirFileCountTask(CloudUnzipPresenter presenter, String dirPath, int taskMode) {
		this.presenter = presenter;
		this.dirPath = dirPath;
		this.taskMode=taskMode;
	}

	@Override
	protected Integer doInBackground(Object[] args) {
		return queueDirFiles();
	}

	@Override
	protected void onPostExecute(Object args) {
		showResult((Integer) args);
	}

	protected Integer queueDirFiles() {
		ObjectCursor<FileWrapper> ot = null;
    	// The escaped path plus "/%" matches files at any depth below dirPath but not dirPath
    	// itself. For example, "/a" gives "/a/%", which matches "/a/b/c.txt" but not "/ab/x", and
    	// escaping keeps a literal % or _ in names from acting as a wildcard.
    	String selection = "isdir=0 AND " + "server_path LIKE ? ESCAPE '\\'";
    	String arg = FileUtils.escapeLikePattern(dirPath) + "/%";
    	String[] selectionArgs = new String[]{arg};
    	
    	Cursor cursor = null;
		List<FileWrapper> list = new ArrayList<FileWrapper>();

		try {
			cursor = CloudApplication.getInstance().getContentResolver().query(FileUris.buildFilesUri(AccountManager.getInstance().getUserName()),
					CloudFileContract.Query.PROJECTION, selection, selectionArgs, null);
			if (cursor == null || cursor.getCount() == 0) {
				return 0;
			}
			ot = new ObjectCursor<FileWrapper>(cursor, FileWrapper.EMPTY);
			while (ot.moveToNext()) {
				FileWrapper wrapper = ot.createObject();
				// Rows that give a null wrapper are skipped, so the count can be lower than the
				// cursor's row count.
				if (wrapper != null) {
					list.add(wrapper);
				}
			}
			NetworkStateHelper.checkNetworkState();

			if (!CollectionUtil.isEmpty(list)) {
				DownloadTaskGenerator generator = new DownloadTaskGenerator(list, taskMode);
				DownloadTaskCallback callback = new DownloadTaskCallback(generator, null, new DownloadFlowAlertListener());
				presenter.downloadService.enqueueDownloads(list, callback, null, 0);
			}

		} catch (Exception e) {
			// nothing was queued
			return 0;
		} finally {
			// Both the raw cursor and the ObjectCursor wrapping it are closed on every path,
			// including the early returns.
			if (cursor != null) {
				cursor.close();
			}
			if (ot != null) {
				ot.close();
			}
		}
		// This is the number of rows read and handed to the download service.
		return list.size();
	}

	protected void showResult(Integer result) {
		// Zero covers a null or empty cursor as well as an exception.
		if (result == 0) {
			ToastUtils.showToast(R.string.download_empty_dir);
		} else {
			ToastUtils.showToast(R.string.download_file_all_added);
		}
	}
}
