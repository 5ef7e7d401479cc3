/*
 * Creates the download record for the file that the enclosing OpenFileDialog is previewing, then
 * hands control back to that dialog so it can watch the record. The task reads and writes the
 * dialog's package-private fields directly. startDownload builds mTask from the dialog's remote
 * path, size, MD5, owner and the current account, inserts it, and keeps the new row's Uri in
 * mDownloadTaskUri. onDownloadDone then copies the row id into mTask.taskId and starts the
 * dialog's loader. If the insert returns no Uri, nothing more happens and the dialog stays open.
 */
package com.baidu.cloudenterprise.preview;

import android.content.ContentUris;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.transfer.storage.DownloadTaskStorage;
import com.baidu.cloudenterprise.transfer.task.DownloadTask;

/**
 * 在线预览，下载文件任务
 */
class DownloadFileTask extends AsyncJob {
    final OpenFileDialog outerDialog;

    DownloadFileTask(final OpenFileDialog openFileDialog) {
        this.outerDialog = openFileDialog;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return startDownload();
    }

    @Override
    protected void onPostExecute(final Object result) {
        onDownloadDone((Void) result);
    }

    protected Void startDownload() {
        // Fills the dialog's shared id list, which OpenFileDialog.onDestroy later passes to
        // resumeRunningTasks.
        outerDialog.mOpenFilePresenter.collectRunningTaskIds(outerDialog.mRunningTaskIds);

        // Set by OpenFileDialog.downFileTemp just before this task is executed: the preview
        // directory followed by the remote path.
        String path = outerDialog.downloadFilePath;

        outerDialog.mTask = new DownloadTask(path,
                outerDialog.mRemotePath,
                outerDialog.mOwnerUk,
                outerDialog.mSize,
                outerDialog.mServerMD5,
                AccountManager.getInstance().getUserName(),
                AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId());

        outerDialog.mTask.setTransmitterType(outerDialog.mTransmitterType);

        outerDialog.mTask.setFastMode(true);

        outerDialog.mDownloadTaskUri =
                new DownloadTaskStorage(AccountManager.getInstance().getUserName())
                        .insertDownloadTask(outerDialog.getContentResolver(),
                                outerDialog.mTask, true, true);

        return null;
    }

    protected void onDownloadDone(final Void result) {
        super.onPostExecute(result);

        if (outerDialog.mDownloadTaskUri != null) {
            // parseId reads the trailing numeric segment of the row Uri, and the value is narrowed
            // to int to fit taskId.
            outerDialog.mTask.taskId = (int) ContentUris.parseId(outerDialog.mDownloadTaskUri);

            // The loader is started only after the row id is known, so onCreateLoader builds a
            // query filtered to this one row.
            outerDialog.initLoader();
        }
    }
}
