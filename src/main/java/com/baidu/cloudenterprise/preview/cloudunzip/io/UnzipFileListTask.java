/*
 * Fetches one page of entries inside an archive on the server, caches them through UnzipFileDao
 * and reports the outcome to the result receiver. doWork calls requestFileList, which builds an
 * UnzipFileApi from the job's bduss, uid and stoken. It then picks one of three outcomes: code 2
 * when there is no response or saving fails, code 3 with a task id when the server is still
 * preparing the list, and code 1 with the cached path and entry count otherwise. When start is 0,
 * the cached rows for that path are cleared first, so the first page replaces old data and later
 * pages append to it.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileInfo;
import com.baidu.cloudenterprise.preview.cloudunzip.io.model.UnzipFileListResponse;
import com.baidu.cloudenterprise.preview.cloudunzip.privider.UnzipFileDao;
import com.baidu.cloudenterprise.preview.cloudunzip.privider.UnzipFilesUri;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.json.JSONException;

/**
 * 获取解压文件列表（主要是对于分页访问所有文件的场景）
 * 
 */
public class UnzipFileListTask extends AbstractCloudJob {

    /**
     * Paging window and sort options; all are passed through to fetchFileList unchanged.
     */
    private int start;
    private int count;
    private String filePath;
    private String dirPath;
    private long offset;
    private String sortType;

    /**
     * 获取解压文件列表（参数略）
     * */
    public UnzipFileListTask(ApiParams params, String filePath, String dirPath, int start, int count, long offset,
            String sortType) {
        super(params);
        this.filePath = filePath;
        this.dirPath = dirPath;
        this.start = start;
        this.count = count;
        this.offset = offset;
        this.sortType = sortType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWork() {
        try {
            final UnzipFileListResponse list = requestFileList(filePath, dirPath, start, count, offset, sortType);
            // With no receiver the whole result is dropped, and nothing is written to the cache
            // either.
            if(receiver != null) {
                // A null list comes from requestFileList when bduss is null or a security or JSON
                // exception was caught.
                if(list == null) {
                    receiver.send(2, Bundle.EMPTY);
                } else {
                    final Bundle bundle = new Bundle();
                    // A task id paired with an empty or absent list means the listing is not
                    // ready, so the caller gets the id (the kind of id UnzipListPollTask polls)
                    // instead of files.
                    if (!TextUtils.isEmpty(list.taskid) && (list.list == null || list.list.isEmpty())) {
                        //still processing
                        bundle.putString("com.baidu.netdisk.extra.UNZIP_TASKID", list.taskid);
                        receiver.send(3, bundle);
                    } else {
                        //成功获取文件列表
                        final String serverPath = filePath + dirPath;
                        final UnzipFileDao dao2 = new UnzipFileDao(bduss);
                        try {
                            // Only the first page clears the path, so start 0 replaces the cache
                            // while a call with start 100 adds to the rows already stored.
                            if(start == 0) {
                                dao2.deleteFile(BaseApplication.getInstance().getContentResolver(), serverPath);
                            }
                            // If a step in the delete-and-insert fails, any exception is turned
                            // into code 2 and the success bundle is never sent.
                            saveFiles(list, serverPath, dao2);
                        } catch (Exception e) {
                            receiver.send(2, Bundle.EMPTY);
                            return;
                        }
                        bundle.putString("com.baidu.cloudenterprise.RESULT", serverPath);
                        // The count is the number of entries received, including any with empty
                        // names that saveFiles skipped; a missing list (no task id either) reports
                        // 0.
                        bundle.putInt("com.baidu.netdisk.extra.UNZIP_TASK_FILES_SIZE",
                                list.list == null ? 0 : list.list.size());
                        receiver.send(1, bundle);
                    }
                }
            }
        } catch (RemoteException e) {
            // RemoteException and IOException from the API call reach here, not the null path, and
            // are reported through ResultUtils.
            ResultUtils.sendRemoteError(e, receiver);
        } catch (IOException e) {
            ResultUtils.sendNetworkError(receiver);
        }
    }

    /**
     * <p>
     * fetch the file list
     * </p>
     * 
     * @return the file list response (can be null)
     */
    private UnzipFileListResponse requestFileList(String filePath, String dirPath, int start, int count, long offset,
            String sortType) throws RemoteException, IOException {
        // Without bduss no API object is built, and doWork reports this as code 2.
        if (bduss == null) {
            return null;
        }
        // Security and JSON exceptions are caught without rethrowing, so all of them end in the
        // null return below.
        try {
            final UnzipFileApi api = new UnzipFileApi(bduss, uid, stoken);
            final UnzipFileListResponse result = api.fetchFileList(filePath, dirPath, start, count, offset, sortType);
            return result;
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        }
        return null;
    }

    private void saveFiles(UnzipFileListResponse list, String serverPath, UnzipFileDao dao2) {
        if (list == null || list.list == null || list.list.isEmpty()) {
            return;
        }
        // The URI is built once per page from the cache key and bduss, and every inserted row uses
        // it.
        final Uri unzipFileUri = UnzipFilesUri.buildUri(serverPath, bduss);
        final ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        for (UnzipFileInfo fileInfo : list.list) {
            // Entries with an empty name are skipped; isdir equal to 1 marks a row as a directory,
            // and the full path is the cache key plus the name.
            if (!TextUtils.isEmpty(fileInfo.fileName)) {
                dao2.insertFile(unzipFileUri, resolver, serverPath + fileInfo.fileName, fileInfo.fileName,
                        1 == fileInfo.isdir, fileInfo.size);
            }
        }
    }
}
