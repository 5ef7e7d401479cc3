/*
 * Background job that queues downloads for every file under one folder and then closes
 * UnzipShowDialogActivity. queryFolderFiles reads all non-directory rows below folderPath from the
 * user's local file table, turns them into FileWrapper objects and enqueues them on the activity's
 * download service. Its count goes to showResult on the UI side, which picks the feedback from
 * that count and from whether the activity has a current task id, then finishes the activity.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.Intent;
import android.database.Cursor;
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
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.enqueue.DownloadTaskCallback;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class UnzipFolderDownloadTask extends AsyncJob {
    final UnzipShowDialogActivity activity;
    /**
     * Passed unchanged to DownloadTaskGenerator together with the collected file list.
     */
    final int downloadType;
    final String folderPath;

    UnzipFolderDownloadTask(UnzipShowDialogActivity activity, String path, int type) {
        this.activity = activity;
        folderPath = path;
        downloadType = type;
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return queryFolderFiles();
    }

    @Override
    protected void onPostExecute(Object obj) {
        showResult((Integer) obj);
    }

    protected Integer queryFolderFiles() {
        Cursor cursor = null;
        ObjectCursor objectcursor = null;

        // The name is escaped before the "/%" suffix is appended, so only characters of the folder
        // name are escaped and the trailing % still acts as a wildcard.
        String folder = FileUtils.escapeLikePattern(folderPath);
        // LIKE with "/%" matches files at any depth below the folder but not the folder itself. A
        // '%' or '_' in the folder name is escaped and matches only itself.
        String selection = (new StringBuilder()).append("isdir=0 AND ").append("server_path LIKE ? ESCAPE '\\'").toString();
        String[] selectionArgs = {folder + "/%"};
        String logMessage = (new StringBuilder()).append("addFolder2DownloadList::selection = ").append(selection).append(" arg: ").append(folder + "/%").toString();

        List<FileWrapper> list = new ArrayList<FileWrapper>();

        try {
            cursor = CloudApplication.getInstance().getContentResolver().query(FileUris.buildFilesUri(AccountManager.getInstance().getUserName()), CloudFileContract.Query.PROJECTION, selection, selectionArgs, null);

            if(cursor != null && 0 != cursor.getCount()) {
                objectcursor = new ObjectCursor<FileWrapper>(cursor, FileWrapper.EMPTY);
                while(objectcursor.moveToNext()) {
                    FileWrapper fw = (FileWrapper) objectcursor.createObject();
                    // Rows for which createObject yields null are skipped, so the returned count
                    // can be lower than the cursor's row count.
                    if(fw != null)
                        list.add(fw);
                }

                String sizeMessage = (new StringBuilder()).append("fileList size = ").append(list.size()).toString();
                NetworkStateHelper.checkNetworkState();
                if(!CollectionUtil.isEmpty(list)) {
                    DownloadTaskGenerator downloadtaskgenerator = new DownloadTaskGenerator(list, downloadType);
                    DownloadTaskCallback downloadtaskcallback = new DownloadTaskCallback(downloadtaskgenerator, null, new DownloadFlowAlertListener());
                    // The queue comes from the activity's "download_service"; enqueueDownloads
                    // receives the callback that carries the generator and a
                    // DownloadFlowAlertListener.
                    DownloadTaskQueue downloadtaskqueue = (DownloadTaskQueue) activity.getService("download_service");
                    downloadtaskqueue.enqueueDownloads(list, downloadtaskcallback, null, 0);
                }
            } else {
                // A null or empty cursor returns 0, which showResult reports as an empty folder;
                // the finally block still runs.
                return 0;
            }
        } catch(Exception exception) {

        } finally {
            if(cursor != null)
                cursor.close();
            if(objectcursor != null)
                objectcursor.close();
        }

        // If the query or the enqueue throws, the exception is dropped and the number of files
        // collected so far is returned.
        return list.size();
    }

    protected void showResult(Integer integer) {
        // Nothing happens if the activity is already finishing; otherwise every path ends by
        // finishing it.
        if(!activity.isFinishing()) {
            int count = integer.intValue();
            if(count != 0) {
                String mCurrentTaskId = activity.mCurrentTaskId;
                // Without a current task id only the loading dialog is dismissed. With one, the
                // user gets an all-added toast, the label shows 100% if it exists, and the
                // activity's own intent is returned with result code -1 (Activity.RESULT_OK).
                if(TextUtils.isEmpty(mCurrentTaskId))
                    activity.dismissLoadingDialog();
                else {
                    ToastUtils.showToast(R.string.download_file_all_added);
                    activity.mUnzipCopyProgress = 100;
                    if(activity.mUnzipCopyProgressText!=null) {
                    	activity.mUnzipCopyProgressText.setText((new StringBuilder()).append(activity.mUnzipCopyProgress).append("%").toString());
                    }
                    Intent intent = activity.getIntent();
                    activity.setResult(-1, intent);
                }
            } else {
                ToastUtils.showToast(R.string.download_empty_dir);
            }
            activity.finish();
        }
    }
}
