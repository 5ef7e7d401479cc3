package com.baidu.cloudenterprise.sharefile.model;

import android.database.Cursor;

import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;

/**
 * FileWrapper over a row of the shared-file tables (ShareFileContract.Query columns): the
 * CloudFileContract columns read as FileWrapper does, plus the thumbnail url where the row has
 * one.
 */
public class ShareFileWrapper extends FileWrapper {

    /**
     * Cursor creator for shared-file rows.
     */
    public static final ShareFileWrapper INSTANCE = new ShareFileWrapper();

    @Override
    public FileWrapper parseCursor(Cursor cursor) {
        FileWrapper fileWrapper = super.parseCursor(cursor);
        int thumbnailIndex = cursor.getColumnIndex("thumbnail");
        if (thumbnailIndex >= 0) {
            fileWrapper.setThumbUrl(cursor.getString(thumbnailIndex));
        }
        return fileWrapper;
    }
}
