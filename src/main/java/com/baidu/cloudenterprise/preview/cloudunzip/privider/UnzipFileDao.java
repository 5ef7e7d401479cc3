package com.baidu.cloudenterprise.preview.cloudunzip.privider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Writes the entries listed from a cloud archive for one account: a folder's entries are dropped
 * before its first page is stored, then each entry is added under the folder's uri.
 */
public class UnzipFileDao {

    private final String bduss;

    public UnzipFileDao(String bduss) {
        this.bduss = bduss;
    }

    public void deleteFile(ContentResolver resolver, String parentServerPath) {
        resolver.delete(UnzipFilesUri.buildUri(parentServerPath, bduss), null, null);
    }

    /**
     * @param dirUri the folder's uri (UnzipFilesUri), which gives the entry its parent path
     */
    public void insertFile(Uri dirUri, ContentResolver resolver, String serverPath, String fileName, boolean isDir,
            long size) {
        ContentValues values = new ContentValues();
        values.put("server_path", serverPath);
        values.put("file_name", fileName);
        values.put("isdir", isDir ? 1 : 0);
        values.put("file_size", size);
        resolver.insert(dirUri, values);
    }
}
