/*
 * Serves upload task data through Android's ContentProvider API, mapping URI paths to the
 * upload_tasks table, its three state views and the uploaded_files table. Each insert, delete,
 * update and query first checks that the bduss query parameter equals the current account's user
 * name, then matches the path, builds a SelectionBuilder and runs it on the writable database.
 * After a write it notifies the request URI and, depending on the state value written, the
 * processing, finished, failed or scheduler list URIs. The live instance sits in a static field so
 * static helpers can run transactions and hand out a lock on the same database helper.
 */
package com.baidu.cloudenterprise.transfer.storage.db.upload;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;
import com.baidu.cloudenterprise.transfer.storage.db.TransferContract;

public class UploadTaskProvider extends BaseContentProvider {

    /**
     * Set by onCreate and cleared by closeDatabase; the static lock and transaction helpers fall
     * back to doing nothing while it is null.
     */
    private static UploadTaskProvider instance;

    /**
     * Codes count up from the class hash code: close_database is base+1, processing base+2 and so
     * on up to uploadedfiles at base+12, twelve consecutive values in all.
     */
    private static final int matchBase = UploadTaskProvider.class.hashCode();

    private static final int closeDatabaseCode = matchBase + 1;

    private static final int processingCode = closeDatabaseCode + 1;
    private static final int processingIdCode = processingCode + 1;

    private static final int finishedCode = processingIdCode + 1;
    private static final int finishedIdCode = finishedCode + 1;

    private static final int failedCode = finishedIdCode + 1;
    private static final int failedIdCode = failedCode + 1;

    private static final int uploadTasksCode = failedIdCode + 1;
    private static final int uploadTaskIdCode = uploadTasksCode + 1;

    //计划任务
    private static final int schedulerCode = uploadTaskIdCode + 1;
    private static final int schedulerIdCode = schedulerCode + 1;

    private static final int uploadedFilesCode = schedulerIdCode + 1;

    /**
     * # accepts only a numeric segment, so uploadtasks/7 gives uploadTaskIdCode while
     * uploadtasks/processing gives processingCode; query parameters such as bduss are ignored when
     * matching.
     */
    public static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = UploadTaskContract.authority;

        matcher.addURI(authority, "transfer/close_database", closeDatabaseCode);

        matcher.addURI(authority, "transfer/uploadtasks/processing", processingCode);
        matcher.addURI(authority, "transfer/uploadtasks/processing/#", processingIdCode);

        //计划中的任务
        matcher.addURI(authority, "transfer/uploadtasks/scheduler", schedulerCode);
        matcher.addURI(authority, "transfer/uploadtasks/scheduler/#", schedulerIdCode);

        matcher.addURI(authority, "transfer/uploadtasks/finished", finishedCode);
        matcher.addURI(authority, "transfer/uploadtasks/finished/#", finishedIdCode);
        matcher.addURI(authority, "transfer/uploadtasks/failed", failedCode);
        matcher.addURI(authority, "transfer/uploadtasks/failed/#", failedIdCode);

        matcher.addURI(authority, "transfer/uploadtasks", uploadTasksCode);
        matcher.addURI(authority, "transfer/uploadtasks/#", uploadTaskIdCode);

        //已上传文件
        matcher.addURI(authority, "transfer/uploadedfiles", uploadedFilesCode);

        return matcher;
    }

    private static final UriMatcher uriMatcher = buildUriMatcher();

    @Override
    protected boolean isTransactional() {
        return true;
    }

    @Override
    protected boolean isCloseDatabaseUri(Uri uri) {
        final int match = uriMatcher.match(uri);
        return (match == closeDatabaseCode);
    }

    @Override
    public boolean onCreate() {
        instance = this;
        return true;
    }


    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        // Stored in the databaseHelper field as well as returned, so the static transaction
        // helpers can reach it through instance.
        databaseHelper = new UploadTaskDatabase(getContext());
        return databaseHelper;
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        Uri retUri = null;
        final String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return retUri;
        }

        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (null == db) {
            // A null database gives a URI ending in -1 rather than null, so callers can tell it
            // apart from an account mismatch.
            return ContentUris.withAppendedId(uri, -1);
        }

        final int match = uriMatcher.match(uri);
        long id = 0;
        if (processingCode == match || finishedCode == match) {
            try {
                // insert returns -1 on a constraint failure, and that -1 then ends up in the
                // returned URI while notification still runs.
                id = db.insert("upload_tasks", null, values);
            } catch (SQLiteDiskIOException ex) {
                String info = "insert match" + match;
                return retUri;
            }
            notifyInsert(uri, values);
            retUri = ContentUris.withAppendedId(uri, id);
        } else if (uploadedFilesCode == match) {
            try {
                id = db.insert("uploaded_files", null, values);
            } catch (SQLiteDiskIOException ex) {
                String info = "insert match" + match;
                return retUri;
            }
            notifyInsert(uri, values);
            retUri = ContentUris.withAppendedId(uri, id);
        }
        return retUri;
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        int result = -1;
        final String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return result;
        }
        final int match = uriMatcher.match(uri);

        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final SelectionBuilder queryBuilder = buildWriteQuery(match, uri);

        if (null != queryBuilder && db != null) {
            result = queryBuilder.where(selection, selectionArgs).delete(db);
            // Sent whenever a delete ran, even if it removed no rows.
            notifyDelete(uri);
        }
        return result;
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = -1;
        final String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return result;
        }
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final SelectionBuilder queryBuilder = buildWriteQuery(match, uri);

        if (null != queryBuilder && db != null) {
            result = queryBuilder.where(selection, selectionArgs).update(db, values);
            // The state value in values decides which list URIs hear of this change; see
            // notifyUpdate.
            notifyUpdate(uri, values);
        }
        return result;
    }

    @Override
    protected void prepareDatabase(SQLiteDatabase db) {

    }

    @Override
    public int doBulkInsert(Uri uri, ContentValues[] values) {
        // Bulk inserts are refused; callers insert rows one at a time through doInsert.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        final String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return cursor;
        }
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final SelectionBuilder queryBuilder = buildQuery(uri, match);

        if (null != queryBuilder && db != null) {
            cursor = queryBuilder
                    .where(selection, selectionArgs)
                    .query(db, projection, sortOrder);

            if (cursor != null) {
                // Ties the cursor to the request URI so a change notification for that URI lets
                // observers of the cursor reload.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    private SelectionBuilder buildQuery(Uri uri, int match) {
        // Scheduler and the plain uploadtasks path both read the raw table; the id paths
        // processing/#, finished/# and failed/# have no branch here and yield null.
        final SelectionBuilder queryBuilder = new SelectionBuilder();
        if (processingCode == match) {
            return queryBuilder.table("v_uploadload_processing_tasks");
        } else if (schedulerCode == match) {
            return queryBuilder.table("upload_tasks");
        } else if (schedulerIdCode == match || uploadTaskIdCode == match) {
            return queryBuilder.table("upload_tasks").where("_id=?", String.valueOf(ContentUris.parseId(uri)));
        } else if (finishedCode == match) {
            return queryBuilder.table("v_upload_finished_tasks");
        } else if (failedCode == match) {
            return queryBuilder.table("v_upload_failed_tasks");
        } else if (uploadTasksCode == match) {
            return queryBuilder.table("upload_tasks");
        } else if (uploadedFilesCode == match) {
            return queryBuilder.table("uploaded_files");
        }
        return null;
    }

    private SelectionBuilder buildWriteQuery(int match, Uri uri) {
        final SelectionBuilder queryBuilder = new SelectionBuilder();
        if (processingIdCode == match || finishedIdCode == match || failedIdCode == match || schedulerIdCode == match || uploadTaskIdCode == match) {
            // ContentUris.parseId reads the last path segment, so failed/42 updates or deletes the
            // upload_tasks row with _id 42 whatever its state.
            return queryBuilder.table("upload_tasks").where("_id=?", String.valueOf(ContentUris.parseId(uri)));
        } else if (processingCode == match || finishedCode == match || failedCode == match || uploadTasksCode == match || schedulerCode == match) {
            return queryBuilder.table("upload_tasks");
        }
        return null;
    }

    public boolean shouldNotify() {
        return true;
    }

    @Override
    public void notifyInsert(Uri uri, ContentValues values) {
        // A missing or empty is_notify counts as true; any text other than true, in any letter
        // case, turns notification off.
        String value = uri.getQueryParameter("is_notify");
        final boolean isNotifyEnable = TextUtils.isEmpty(value) ? true : Boolean.parseBoolean(value);
        if (!isNotifyEnable) {
            return;
        }
        final int match = uriMatcher.match(uri);
        final ContentResolver resolver = getContext().getContentResolver();
        if (!notifyIfAllowed(resolver, uri)) {
            return;
        }

        // Only an insert through processing or finished with state 100 also wakes the scheduler
        // list; inserts through uploadedfiles notify just their own URI.
        boolean isNotify = (processingCode == match || finishedCode == match) && (values.containsKey("state"));
        if (isNotify) {
            final int state = values.getAsInteger("state");
            if (100 == state) {
                resolver.notifyChange(UploadTaskContract.UploadTasks.schedulerUri, null, false);
            }
        }
    }

    @Override
    public void notifyUpdate(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        final ContentResolver resolver = getContext().getContentResolver();
        if (!notifyIfAllowed(resolver, uri)) {
            return;
        }
        // Unlike notifyInsert, this ignores is_notify; an update without a state key notifies only
        // the request URI.
        if (values.containsKey("state")) {
            final int state = values.getAsInteger("state");
            //按任务状态通知对应的列表
            switch (state) {
                // Example: setting state 104 notifies the request URI, processingUri and
                // schedulerUri; setting 100 also notifies failedUri, since a row moving to 100 may
                // be leaving the failed view.
                case 100:
                    resolver.notifyChange(UploadTaskContract.UploadTasks.failedUri, null, false);
                    resolver.notifyChange(UploadTaskContract.UploadTasks.schedulerUri, null, false);
                    break;
                case 104:
                    resolver.notifyChange(UploadTaskContract.UploadTasks.processingUri, null, false);
                    resolver.notifyChange(UploadTaskContract.UploadTasks.schedulerUri, null, false);
                    break;
                case 105:
                    resolver.notifyChange(UploadTaskContract.UploadTasks.schedulerUri, null, false);
                    break;
                case 106:
                    resolver.notifyChange(UploadTaskContract.UploadTasks.failedUri, null, false);
                    resolver.notifyChange(UploadTaskContract.UploadTasks.schedulerUri, null, false);
                    break;
                case 110:
                    resolver.notifyChange(UploadTaskContract.UploadTasks.finishedUri, null, false);
                    resolver.notifyChange(UploadTaskContract.UploadTasks.schedulerUri, null, false);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void notifyDelete(Uri uri) {
        uriMatcher.match(uri);
        final ContentResolver resolver = getContext().getContentResolver();
        // Deletes notify only the request URI, never the per-state list URIs.
        notifyIfAllowed(resolver, uri);
    }

    /**
     * Returns false when suppressNotify is set or notification is disabled, so callers also skip
     * their per-state notifications.
     */
    private boolean notifyIfAllowed(ContentResolver resolver, Uri uri) {
        final boolean shouldNotify = !suppressNotify.get() && shouldNotify();
        if (shouldNotify) {
            resolver.notifyChange(uri, null, false);
        }
        return shouldNotify;
    }

    @Override
    protected void closeDatabase() {
        super.closeDatabase();
        instance = null;
    }

    private boolean isCurrentAccount(String bduss) {
        // Compares with the user name; a null or empty bduss always fails, so URIs built without
        // the get*Uri helpers reach no data.
        final String getBduss = AccountManager.getInstance().getUserName();
        return (!TextUtils.isEmpty(bduss)) && (bduss.equals(getBduss));
    }

    public static Object getLock() {
        // While no instance exists each call returns a new object, so callers synchronizing on it
        // do not exclude one another then.
        if (instance == null) {
            return new Object();
        }
        return instance;
    }

    /**
     * Opens a transaction on the provider's writable database, non-exclusive when the helper
     * reports support for it and exclusive otherwise. Any exception is swallowed, so a caller
     * learns of failure only through inTransaction2; each call should be paired with
     * commitTransaction.
     */
    @TargetApi(11)
    public static void beginTransaction() {
        if (instance != null && instance.databaseHelper != null) {
            BaseDatabaseHelper helper = instance.databaseHelper;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                if (db != null) {
                    if (helper.supportsNonExclusiveTransaction(db)) {
                        db.beginTransactionNonExclusive();
                    } else {
                        db.beginTransaction();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns false when there is no instance or helper, or when opening the database throws.
     */
    public static boolean inTransaction2() {
        boolean result = false;
        if (instance != null && instance.databaseHelper != null) {
            BaseDatabaseHelper helper = instance.databaseHelper;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                result = db.inTransaction();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public static void commitTransaction() {
        if (instance != null && instance.databaseHelper != null) {
            BaseDatabaseHelper helper = instance.databaseHelper;
            try {
                // Marking success before endTransaction makes it commit; ending without the mark
                // would roll the work back. Errors are swallowed here as in beginTransaction.
                helper.getWritableDatabase().setTransactionSuccessful();
                helper.getWritableDatabase().endTransaction();
            } catch (Exception ex) {
            }
        }
    }
}
