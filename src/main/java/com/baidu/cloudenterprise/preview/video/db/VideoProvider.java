/*
 * Serves the single video_recorder_fileinfo table through a ContentProvider: the insert, update
 * and delete methods write that table without inspecting the URI path, and queries run through
 * SelectionBuilder. Each write notifies observers of the caller's URI unless notifications are
 * suppressed, and query cursors register on that same URI so they see those changes. The
 * close_database URI is recognised only through isCloseDatabaseUri, and the database helper comes
 * from createDatabaseHelper.
 */
package com.baidu.cloudenterprise.preview.video.db;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

/**
 * 视频记录的 ContentProvider
 **/
public class VideoProvider extends BaseContentProvider {

    private static BaseDatabaseHelper databaseHelper;

    /**
     * Match codes are derived from the class hash code, and the recorder code is that value plus
     * one, so the two codes always differ.
     */
    private static final int closeDatabaseCode = VideoProvider.class.hashCode();
    private static final int videoRecorderCode = closeDatabaseCode + 1;
    private static final UriMatcher uriMatcher = buildUriMatcher();

    public static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = VideoContract.authority;

        /** 操作数据库 */
        matcher.addURI(authority, "close_database", closeDatabaseCode);
        matcher.addURI(authority, "video_recorder", videoRecorderCode);

        return matcher;
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues contentValues) {
        // The optional CONFLICT query parameter carries a numeric SQLiteDatabase CONFLICT_* value,
        // and an absent or empty one means REPLACE; a non-numeric value makes parseInt throw
        // NumberFormatException.
        final String duplicatedStrategy = uri.getQueryParameter("CONFLICT");
        int conflictAlgorithm =
                TextUtils.isEmpty(duplicatedStrategy) ? SQLiteDatabase.CONFLICT_REPLACE : Integer
                        .parseInt(duplicatedStrategy);
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        if (database == null) {
            return null;
        }

        Uri rtUri = null;

        // insertWithOnConflict yields -1 on failure, so the returned URI then ends in -1, which
        // VideoRecordStore.insertRecord treats as failure because it requires an id above zero.
        long rowId = database.insertWithOnConflict("video_recorder_fileinfo",
                null, contentValues, conflictAlgorithm);
        notifyInsert(uri, contentValues); // 通知提供者数据变化

        // The result is built from the plain video_recorder URI, not the caller's, so its second
        // path segment is the row id that getIdFromUri reads.
        rtUri = VideoRecorderUris.buildUriWithId(rowId);

        return rtUri;
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        if (database == null) {
            return -1;
        }

        int rowCount = 0;

        rowCount =
                database.delete("video_recorder_fileinfo", selection, selectionArgs);
        notifyDelete(uri);

        return rowCount;
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        if (database == null) {
            return -1;
        }

        int rowCount = 0;

        rowCount =
                database.update("video_recorder_fileinfo", values, selection,
                        selectionArgs);
        notifyUpdate(uri, values);

        return rowCount;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    protected void prepareDatabase(SQLiteDatabase db) {

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        if (database == null) {
            return null;
        }

        Cursor cursor = null;
        SelectionBuilder queryBuilder = new SelectionBuilder();
        queryBuilder.table("video_recorder_fileinfo");

        cursor = queryBuilder.where(selection, selectionArgs).query(database, projection, sortOrder);
        if (cursor != null) {
            // Registering the cursor on the request URI lets the notifyChange2 calls for that same
            // URI mark it as changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    protected boolean isTransactional() {
        return false;
    }

    @Override
    protected boolean isCloseDatabaseUri(Uri uri) {
        // Only the close_database path matches; query parameters such as bduss do not affect the
        // result, because UriMatcher compares only the authority and path.
        return uriMatcher.match(uri) == closeDatabaseCode;
    }

    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        // The helper is also stored in the static field, which is replaced each time this runs.
        databaseHelper = new VideoDatabaseHelper(getContext());
        return databaseHelper;
    }

    @Override
    public void notifyInsert(Uri uri, ContentValues value) {
        notifyChange2(uri);
    }

    @Override
    public void notifyUpdate(Uri uri, ContentValues value) {
        notifyChange2(uri);
    }

    @Override
    public void notifyDelete(Uri uri) {
        notifyChange2(uri);
    }

    /**
     * 通知未被抑制时，通知数据变化
     */
    private void notifyChange2(Uri url) {

        // suppressNotify comes from the base provider, and while it holds true, writes change data
        // silently; the null observer and the false syncToNetwork flag mean no sync adapter is
        // requested.
        if (!suppressNotify.get().booleanValue()) {
            getContext().getContentResolver().notifyChange(url, null, false);
        }
    }

}
