/*
 * Finds every non-directory row whose server_path lies under one of the selected items and queues
 * those rows for download, then reports how many were found. The selection is built from the
 * items, the files table of the current user is queried, each row becomes a FileWrapper, and the
 * non-empty list goes to the presenter's download service. The count then reaches onPostExecute,
 * which shows an "empty folder" toast when nothing was queued and flag is 0.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.text.TextUtils;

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

/**
 * Holds the presenter that owns the download service, the selected items, the download mode passed
 * to DownloadTaskGenerator, and a flag that only controls the empty toast.
 */
class AddFolderToDownloadTask extends AsyncJob {

    final EditFilePresenter presenter;
    final List files;
    final int downloadMode;
    final int flag;

    AddFolderToDownloadTask(EditFilePresenter presenter, List files, int downloadMode, int flag) {
        this.presenter = presenter;
        this.files = files;
        this.downloadMode = downloadMode;
        this.flag = flag;
    }

    /* (non-Javadoc)
      * @see com.baidu.cloudenterprise.kernel.net.AsyncJob#doInBackground(java.lang.Object[])
      */
    @Override
    protected Object doInBackground(Object[] arg0) {
        // Returns an Integer in every normal path, which is what onPostExecute relies on when it
        // casts the result.
        return queryAndQueueFiles();
    }

    /* (non-Javadoc)
     * @see com.baidu.cloudenterprise.kernel.net.AsyncJob#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        showEmptyDownloadToast((Integer) result);
    }

    /**
     * Builds the SQL selection, queries the rows, queues them, and returns the number of rows
     * found, not the number of selected items.
     */
    protected Integer queryAndQueueFiles() {
        StringBuilder options = new StringBuilder();
        // With two items whose getMd5() values are "/a" and "/b", the selection becomes "isdir=0
        // AND (server_path LIKE ? ESCAPE '\' OR server_path LIKE ? ESCAPE '\' )" with the
        // arguments "/a/%" and "/b/%".
        options.append("isdir=0 AND (");
        int len = files.size();
        List<String> argsList = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            FileWrapper item = (FileWrapper) files.get(i);
            // Null items and items with an empty getMd5() value add neither a clause nor an
            // argument, so the placeholders always match the arguments one for one.
            if (item != null && !TextUtils.isEmpty(item.getMd5())) {
                if (!argsList.isEmpty()) {
                    options.append(" OR ");
                }
                options.append("server_path LIKE ? ESCAPE '\\'");
                // Escaping keeps LIKE wildcards inside the value from matching literally. The
                // trailing "/%" matches only entries below that prefix, never the entry itself.
                argsList.add(FileUtils.escapeLikePattern(item.getMd5()) + "/%");
            }
        }
        options.append(" )");
        // If no item qualified, the query is skipped and 0 is returned, which leads to the empty
        // toast when flag is 0.
        if (argsList.isEmpty()) {
            return Integer.valueOf(0);
        }
        String orderBy = null;
        String selection = options.toString();
        String selectionArgs[] = argsList.toArray(new String[argsList.size()]);
        String debug = "addFolder2DownloadList::selection = " + selection;
        List<FileWrapper> finalFileList = new ArrayList<FileWrapper>();
        ObjectCursor<FileWrapper> cursor = null;
        try {
            cursor = new ObjectCursor<FileWrapper>(
                    CloudApplication
                            .getInstance()
                            .getContentResolver()
                            .query(FileUris.buildFilesUri(AccountManager.getInstance()
                                    .getUserName()), CloudFileContract.Query.PROJECTION, selection,
                            selectionArgs, orderBy), FileWrapper.EMPTY);
            // Rows for which createObject gives null are dropped, so the returned count covers
            // only usable rows.
            while (cursor.moveToNext()) {
                FileWrapper f = cursor.createObject();
                if (f != null) {
                    finalFileList.add(f);
                }
            }

            NetworkStateHelper.checkNetworkState();
            if (!CollectionUtil.isEmpty(finalFileList)) {
                DownloadTaskCallback listener = new DownloadTaskCallback(new DownloadTaskGenerator(
                        finalFileList, downloadMode), null, new DownloadFlowAlertListener());
                // Queuing happens only for a non-empty list. The callback pairs a generator for
                // the same list and mode with a flow alert listener.
                presenter.downloadService.enqueueDownloads(finalFileList, listener, null, 0);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading rows or queuing
            // downloads throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return Integer.valueOf(finalFileList.size());
    }

    protected void showEmptyDownloadToast(Integer count) {
        // A nonzero flag suppresses the toast even when no file was found.
        if (count.intValue() == 0 && flag == 0) {
            ToastUtils.showToast(R.string.download_empty_dir);
        }
    }
}
