/*
 * Serves one in-memory table through content uris whose path names a folder inside an archive and
 * whose query parameter names the account. Every query, insert, update and delete first checks
 * that the uri carries both. It then works only on rows with that bduss and parent_path, and each
 * change notifies the folder's uri unless a batch has suppressed notifications. When no other
 * order is asked for, rows come back by _id, which is insertion order.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.privider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

/**
 * Provider of the entries listed from cloud archives (UnzipFilesUri): every uri is one folder of
 * one archive for one account, and queries, inserts and deletes act on that folder's rows only.
 * Entries come back in the order they were listed.
 */
public class UnzipFileProvider extends BaseContentProvider {

    private static final String DEFAULT_ORDER = "_id ASC";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        return new UnzipFileDatabase(getContext());
    }

    @Override
    protected void prepareDatabase(SQLiteDatabase db) {
    }

    @Override
    protected boolean isTransactional() {
        return true;
    }

    @Override
    protected boolean isCloseDatabaseUri(Uri uri) {
        return false;
    }

    private SelectionBuilder folderSelection(Uri uri) {
        // Both conditions come from the uri, so a caller's selection, added through a second where
        // call, can only narrow the rows within one folder of one account.
        return new SelectionBuilder().table(UnzipFileDatabase.TABLE)
                .where("bduss=? AND parent_path=?", UnzipFilesUri.getBduss(uri), UnzipFilesUri.getParentPath(uri));
    }

    private static boolean isFolderUri(Uri uri) {
        // A uri without a non-empty bduss or without a folder segment makes query and insert
        // return null and makes update and delete return 0.
        return !TextUtils.isEmpty(UnzipFilesUri.getBduss(uri)) && UnzipFilesUri.getParentPath(uri) != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isFolderUri(uri)) {
            return null;
        }
        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
        Cursor cursor = folderSelection(uri).where(selection, selectionArgs)
                .query(db, projection, TextUtils.isEmpty(sortOrder) ? DEFAULT_ORDER : sortOrder);
        if (cursor != null) {
            // Watching the folder uri lets a loader on this cursor reload when notifyFolder
            // announces a change there.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        if (!isFolderUri(uri)) {
            return null;
        }
        // The caller's values are copied before bduss and parent_path are added. Those two always
        // come from the uri and override any values given for them.
        ContentValues row = new ContentValues(values);
        row.put("bduss", UnzipFilesUri.getBduss(uri));
        row.put("parent_path", UnzipFilesUri.getParentPath(uri));
        long id = getDatabaseHelper().getWritableDatabase().insert(UnzipFileDatabase.TABLE, null, row);
        // insert returns -1 on failure. Because the table declares ON CONFLICT REPLACE, an entry
        // listed again replaces its old row instead of failing.
        if (id < 0) {
            return null;
        }
        notifyInsert(uri, values);
        // The new row's id is appended as the last segment, for example .../files/<folder>/7.
        return uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isFolderUri(uri)) {
            return 0;
        }
        int count = folderSelection(uri).where(selection, selectionArgs)
                .update(getDatabaseHelper().getWritableDatabase(), values);
        if (count > 0) {
            notifyUpdate(uri, values);
        }
        return count;
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        if (!isFolderUri(uri)) {
            return 0;
        }
        int count = folderSelection(uri).where(selection, selectionArgs)
                .delete(getDatabaseHelper().getWritableDatabase());
        if (count > 0) {
            notifyDelete(uri);
        }
        return count;
    }

    @Override
    protected void notifyInsert(Uri uri, ContentValues values) {
        notifyFolder(uri);
    }

    @Override
    protected void notifyUpdate(Uri uri, ContentValues values) {
        notifyFolder(uri);
    }

    @Override
    protected void notifyDelete(Uri uri) {
        notifyFolder(uri);
    }

    /**
     * Nothing is sent while a batch runs; the base provider announces the batch's changes after.
     */
    private void notifyFolder(Uri uri) {
        if (!Boolean.TRUE.equals(suppressNotify.get())) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }
}
