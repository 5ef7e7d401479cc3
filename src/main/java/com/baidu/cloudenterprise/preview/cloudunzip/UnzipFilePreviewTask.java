/*
 * Background job that opens a preview of one extracted file chosen in UnzipFileListFragment.
 * doInBackground queries the user's local file table for a non-directory row whose server_path
 * equals serverPath, and onPostExecute hands that cursor to openPreview on the UI side.
 * openPreview chooses the image viewer, the remote file opener or the video player from the first
 * row. When no row exists it either launches the sub-path unzip screen, if flag is set, or shows
 * an error toast; its finally block closes the cursor.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.Intent;
import android.database.Cursor;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;
import com.baidu.cloudenterprise.preview.FileOpener;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.util.ArrayList;

class UnzipFilePreviewTask extends AsyncJob {
    final UnzipFileListFragment fragment;
    final String serverPath;
    /**
     * When true, an empty query result starts the sub-path unzip activity instead of showing an
     * error toast.
     */
    final boolean flag;
    final ArrayList selectedList;
    final String sourcePath;
    
    UnzipFilePreviewTask(UnzipFileListFragment cunzipfilelistfragment, String s, boolean flag1, ArrayList arraylist, String s1) {
        fragment = cunzipfilelistfragment;
        serverPath = s;
        flag = flag1;
        selectedList = arraylist;
        sourcePath = s1;
    }
    
    @Override
    protected Object doInBackground(Object aobj[]) {
        return queryServerPathFiles();
    }
    
    @Override
    protected void onPostExecute(Object obj) {
        openPreview((Cursor)obj);
    }
    
    protected Cursor queryServerPathFiles() {
        String selection = (new StringBuilder()).append("isdir=0 AND ").append("server_path=?").toString();
        String path = serverPath;
        String[] as = {path};
        String logMessage = "addDownloadList::selection = " + selection + " arg: " + path;
        Cursor cursor;
        try {
            // Any query exception yields null, which openPreview treats the same as an empty
            // result.
            cursor = CloudApplication.getInstance().getContentResolver().query(FileUris.buildFilesUri(AccountManager.getInstance().getUserName()),
                    CloudFileContract.Query.PROJECTION, selection, as, null);
        } catch (Exception exception) {
            exception.getMessage();
            cursor = null;
        }
        return cursor;
    }
    
    protected void openPreview(Cursor cursor) {
        ObjectCursor objectCursor = null;
        try {
            if (cursor != null && cursor.getCount() != 0) {
                objectCursor = new ObjectCursor<>(cursor, FileWrapper.EMPTY);
                if (!objectCursor.moveToFirst()) {
                    ToastUtils.showToast(R.string.unzip_file_preview_error);
                    return;
                }
                // These column indices follow the order of CloudFileContract.Query.PROJECTION and
                // must change along with it.
                String name = objectCursor.getString(11);
                String filePath = objectCursor.getString(9);
                long size = objectCursor.getLong(4);
                long duration = objectCursor.getLong(16);
                String path = objectCursor.getString(12);
                // viewImage receives this parent directory of filePath together with filePath
                // itself.
                String parentPath = FileUtils.getParentPath(filePath);
                String logMessage = "fw::parentPath = " + parentPath + " name: " + name + " serverPath: " + filePath;
                if (FileType.isImage(name)) {
                    fragment.viewImage(parentPath, filePath);
                } else if (!FileType.isVideo(name) && objectCursor.getInt(15) != 1) {
                    // Reached for non-image names that are not videos and whose column 15 is not
                    // 1; a video name, or column 15 equal to 1, goes to playVideo instead.
                    FileOpener fileopener = new FileOpener();
                    fileopener.openRemoteFile(fragment.getContext(), filePath, size, duration, path);
                } else {
                    fragment.playVideo(objectCursor, filePath);
                }
            } else if (flag) {
                // Nothing cached for this path: open the archive's sub paths instead.
                Intent intent = (new FileOpener()).createUnzipSubpathsIntent(fragment.getActivity(), 5, fragment.mPath, selectedList, sourcePath, fragment.mOwnerUk, 0L);
                // Request code 104 identifies this launch when the result comes back to the
                // fragment's activity.
                fragment.getActivity().startActivityForResult(intent, 104);
            } else {
                ToastUtils.showToast(R.string.unzip_file_preview_error);
            }
        } catch (Exception exception) {
            exception.getMessage();
        } finally {
            // Runs on every path, including the early return after a failed moveToFirst, closing
            // both the raw cursor and its wrapper.
            if (cursor != null) {
                cursor.close();
            }
            if (objectCursor != null) {
                objectCursor.close();
            }
        }
    }
}
