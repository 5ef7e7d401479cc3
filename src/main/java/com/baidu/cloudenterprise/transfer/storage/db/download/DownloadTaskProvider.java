/*
 * Serves the download task database through a ContentResolver, backed by a DownloadTaskDatabase
 * helper. Each insert, delete, update and query first requires the bduss query parameter to equal
 * the signed-in user name. It then matches the URI to a code that selects a table or view,
 * narrowed to one _id for numeric paths. Writes that reach the database notify observers of the
 * URI itself and, when they carry a state column, of related task lists. A static reference to the
 * live provider lets startTransaction, isInTransaction and commitTransaction group several
 * operations in one transaction, and lets getSyncLock hand out a shared lock.
 */
package com.baidu.cloudenterprise.transfer.storage.db.download;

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
import com.baidu.cloudenterprise.transfer.storage.db.TransferTaskColumns;

/**
 * 下载模块数据库操作的接口类
 */
public class DownloadTaskProvider extends BaseContentProvider {

    /**
     * Set in onCreate and cleared in closeDatabase. The static transaction helpers and getSyncLock
     * do nothing useful while it is null.
     */
    private static DownloadTaskProvider instance;

    /**
     * Match codes run consecutively from this class's hash code, which can change between process
     * runs, so the codes only mean something against URI_MATCHER in the same process.
     */
    private static final int baseCode = DownloadTaskProvider.class.hashCode();

    private static final int databasesCode = baseCode + 1;

    private static final int processingCode = databasesCode + 1;

    private static final int processingIdCode = processingCode + 1;

    private static final int finishedCode = processingIdCode + 1;

    private static final int finishedIdCode = finishedCode + 1;

    private static final int failedCode = finishedIdCode + 1;

    private static final int failedIdCode = failedCode + 1;

    private static final int filesCode = failedIdCode + 1;

    private static final int tasksCode = filesCode + 1;

    private static final int taskIdCode = tasksCode + 1;

    private static final int schedulerCode = taskIdCode + 1;

    private static final int schedulerIdCode = schedulerCode + 1;

    private static final int smoothVideoCode = schedulerIdCode + 1;

    private static final int deletedCode = smoothVideoCode + 1;

    private static final UriMatcher URI_MATCHER = createUriMatcher();

    /**
     * UriMatcher's # matches only numeric segments, so finished/files resolves to filesCode and
     * never to finishedIdCode. The databases path has no table mapping and is tested for only in
     * isCloseDatabaseUri.
     */
    public static UriMatcher createUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = DownloadContract.authority;
        matcher.addURI(authority, "transfer/databases", databasesCode);
        matcher.addURI(authority, "transfer/downloadtasks/processing", processingCode);
        matcher.addURI(authority, "transfer/downloadtasks/processing/#", processingIdCode);
        matcher.addURI(authority, "transfer/downloadtasks/scheduler", schedulerCode);
        matcher.addURI(authority, "transfer/downloadtasks/scheduler/#", schedulerIdCode);
        matcher.addURI(authority, "transfer/downloadtasks/finished", finishedCode);
        matcher.addURI(authority, "transfer/downloadtasks/finished/#", finishedIdCode);
        matcher.addURI(authority, "transfer/downloadtasks/failed", failedCode);
        matcher.addURI(authority, "transfer/downloadtasks/failed/#", failedIdCode);
        matcher.addURI(authority, "transfer/downloadtasks/finished/files", filesCode);
        matcher.addURI(authority, "transfer/downloadtasks", tasksCode);
        matcher.addURI(authority, "transfer/downloadtasks/#", taskIdCode);
        matcher.addURI(authority, "transfer/downloadtasks/smoothvideo", smoothVideoCode);
        matcher.addURI(authority, "transfer/downloadtasks/deleted", deletedCode);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only publishes this provider for the static helpers and getSyncLock; no database work is
        // done here.
        instance = this;
        return true;
    }

    /**
     * Returns null for a foreign account or an unhandled path. It returns uri with -1 appended
     * when the database is null or a disk I/O error occurs. Otherwise the new row id is appended,
     * e.g. row 42 gives .../downloadtasks/42 with the query string kept.
     */
    @Override
    protected Uri doInsert(final Uri uri, final ContentValues values) {
        String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return null;
        }
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        if (db == null) {
            return ContentUris.withAppendedId(uri, -1);
        }

        long id = 0;
        final int match = URI_MATCHER.match(uri);

        if (filesCode == match) {
            try {
                // insert itself returns -1 when the row cannot be written, and that value is then
                // appended like a real id.
                id = db.insert("download_task_files", null, values);
            } catch (SQLiteDiskIOException e) {
                return ContentUris.withAppendedId(uri, -1);
            }
            notifyInsert(uri, values);
            return ContentUris.withAppendedId(uri, id);
        } else if (processingCode == match || finishedCode == match || tasksCode == match) {
            try {
                id = db.insert("download_tasks", null, values);
            } catch (SQLiteDiskIOException e) {
                return ContentUris.withAppendedId(uri, -1);
            }
            notifyInsert(uri, values);
            return ContentUris.withAppendedId(uri, id);
        } else if (smoothVideoCode == match) {
            try {
                id = db.insert("smooth_video_task_info", null, values);
            } catch (SQLiteDiskIOException e) {
                return ContentUris.withAppendedId(uri, -1);
            }
            notifyInsert(uri, values);
            return ContentUris.withAppendedId(uri, id);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when the account is rejected or the path has no write mapping, otherwise the
     * count of deleted rows. Observers are notified even when that count is 0.
     */
    @Override
    protected int doDelete(final Uri uri, final String selection, final String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return -1;
        }
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final SelectionBuilder query = buildModifyQuery(uri, match);
        if (query != null && db != null) {
            int deletedCount = query.where(selection, selectionArgs).delete(db);
            // 需要同时删除本地文件时, 在已删除任务表中标记对应记录
            if (tasksCode == match && deletedCount > 0 &&
                    TransferTaskColumns.isDeleteFile(uri)) {
                // The caller's selection is reused unchanged on deleted_download_tasks, so any
                // column it names must exist there as well as in download_tasks.
                ContentValues values = new ContentValues(1);
                values.put("is_delete_file", 1);
                new SelectionBuilder()
                        .table("deleted_download_tasks")
                        .where(selection, selectionArgs)
                        .update(db, values);
            }
            notifyDelete(uri);
            return deletedCount;
        }

        return -1;
    }

    /**
     * Every bulk insert throws, so callers must insert rows one by one.
     */
    @Override
    public int doBulkInsert(final Uri uri, final ContentValues[] values) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null for a foreign account, a path with no read mapping, or a null database, so
     * callers must null-check the cursor.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return null;
        }
        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final SelectionBuilder query = buildQuery(uri, match);

        if (query != null && db != null) {
            Cursor cursor = query.where(selection, selectionArgs).query(db, projection, sortOrder);
            if (cursor != null) {
                // Ties the cursor to the exact requested URI, so a notifyChange on that URI tells
                // the cursor's observers to reload.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    /**
     * Returns -1 for a rejected account or an unmapped path, otherwise the number of changed rows.
     * notifyUpdate runs with the given values even when no row changed.
     */
    @Override
    protected int doUpdate(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        final String bduss = TransferContract.getBduss(uri);
        if (!isCurrentAccount(bduss)) {
            return -1;
        }
        final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        final SelectionBuilder query = buildModifyQuery(uri, match);

        if (query != null && db != null) {
            int ret = query.where(selection, selectionArgs).update(db, values);
            notifyUpdate(uri, values);
            return ret;
        }
        return -1;
    }

    /**
     * Maps a match code to the table or view that query reads. The processing, finished and failed
     * list paths use views, while numeric ids read download_tasks. The finished and failed id
     * paths and the databases path have no read mapping and return null.
     */
    private SelectionBuilder buildQuery(final Uri uri, final int match) {
        final SelectionBuilder query = new SelectionBuilder();

        if (filesCode == match) {
            return query.table("download_task_files");
        } else if (processingCode == match) {
            // This is a view, not a table
            return query.table("v_download_processing_tasks");
        } else if (schedulerCode == match || tasksCode == match) {
            return query.table("download_tasks");
        } else if (schedulerIdCode == match || taskIdCode == match || processingIdCode == match) {
            // parseId reads the last path segment, e.g. .../processing/7 limits the read to _id=7.
            return query.table("download_tasks")
                    .where("_id=?", String.valueOf(ContentUris.parseId(uri)));
        } else if (finishedCode == match) {
            return query.table("v_download_finished_tasks");
        } else if (failedCode == match) {
            return query.table("v_download_failed_tasks");
        } else if (smoothVideoCode == match) {
            return query.table("smooth_video_task_info");
        } else if (deletedCode == match) {
            return query.table("deleted_download_tasks");
        } else {
            return null;
        }
    }

    /**
     * Writes always target base tables. Each list path, including those read through views, maps
     * to all of download_tasks, so a write through finishedUri or failedUri is limited only by the
     * caller's selection.
     */
    private SelectionBuilder buildModifyQuery(final Uri uri, final int match) {
        final SelectionBuilder query = new SelectionBuilder();

        if (filesCode == match) {
            return query.table("download_task_files");
        } else if (processingIdCode == match || finishedIdCode == match ||
                failedIdCode == match || schedulerIdCode == match || taskIdCode == match) {
            // Here every numeric path, including the finished and failed ones, narrows the write
            // to the single _id taken from the last segment.
            return query.table("download_tasks")
                    .where("_id=?", String.valueOf(ContentUris.parseId(uri)));
        } else if (processingCode == match || finishedCode == match ||
                failedCode == match || tasksCode == match || schedulerCode == match) {
            return query.table("download_tasks");
        } else if (deletedCode == match) {
            return query.table("deleted_download_tasks");
        } else if (smoothVideoCode == match) {
            return query.table("smooth_video_task_info");
        } else {
            return null;
        }
    }

    @Override
    protected boolean isCloseDatabaseUri(final Uri uri) {
        return URI_MATCHER.match(uri) == databasesCode;
    }

    @Override
    protected void prepareDatabase(final SQLiteDatabase db) {
        // A null database closes the helper and clears instance. After that the static transaction
        // helpers do nothing and getSyncLock hands out throwaway objects.
        if (db == null) {
            closeDatabase();
        }
    }

    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        // Also stores the helper in the inherited databaseHelper field, which the static
        // transaction methods read through instance.
        databaseHelper = new DownloadTaskDatabase(getContext());
        return databaseHelper;
    }

    @Override
    protected void closeDatabase() {
        super.closeDatabase();
        // Clears the static reference after the base close, so later static calls no longer reach
        // the closed helper.
        instance = null;
    }

    @Override
    protected boolean isTransactional() {
        return true;
    }

    public boolean shouldNotify() {
        // Always true, so suppressNotify alone decides whether notifyIfNotInTransaction sends
        // anything.
        return true;
    }

    @Override
    public void notifyInsert(final Uri uri, final ContentValues values) {
        String isNotify = uri.getQueryParameter("is_notify");
        // A missing or empty is_notify counts as true. Other text counts as true only if it reads
        // "true" ignoring case, e.g. "1" or "yes" suppresses every notification for this insert.
        if (!(TextUtils.isEmpty(isNotify) ? true : Boolean.parseBoolean(isNotify))) {
            return;
        }
        final int match = URI_MATCHER.match(uri);
        final ContentResolver cr = getContext().getContentResolver();
        // 未发送通知时不再处理状态
        if (!notifyIfNotInTransaction(cr, uri)) {
            return;
        }

        // Only process the state column if the match is correct.
        if (processingCode == match || finishedCode == match || tasksCode == match) {
            // An insert carrying state 100 on a processing, finished or tasks path also notifies
            // schedulerUri. Files and smooth video inserts send only the URI notification.
            if (values.containsKey("state")) {
                switch (values.getAsInteger("state").intValue()) {
                    case 100:
                        cr.notifyChange(DownloadContract.DownloadTasks.schedulerUri, null, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void notifyUpdate(final Uri uri, final ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        final ContentResolver cr = getContext().getContentResolver();

        // 未发送通知时不再处理状态
        if (!notifyIfNotInTransaction(cr, uri)) {
            return;
        }

        // Unlike notifyInsert, is_notify is ignored here, and the state switch applies to any
        // path, matched or not, including files and smooth video.
        if (values.containsKey("state")) {
            // Every listed state also notifies schedulerUri. Beyond that, 104 notifies
            // processingUri, 100 and 106 notify failedUri, 110 notifies finishedUri, and 105
            // notifies nothing else. These list URIs carry no bduss.
            switch (values.getAsInteger("state").intValue()) {
                case 104:
                    cr.notifyChange(DownloadContract.DownloadTasks.processingUri, null, false);
                    cr.notifyChange(DownloadContract.DownloadTasks.schedulerUri, null, false);
                    break;
                case 105:
                    cr.notifyChange(DownloadContract.DownloadTasks.schedulerUri, null, false);
                    break;
                case 100:
                    cr.notifyChange(DownloadContract.DownloadTasks.failedUri, null, false);
                    cr.notifyChange(DownloadContract.DownloadTasks.schedulerUri, null, false);
                    break;
                case 110:
                    cr.notifyChange(DownloadContract.DownloadTasks.finishedUri, null, false);
                    cr.notifyChange(DownloadContract.DownloadTasks.schedulerUri, null, false);
                    break;
                case 106:
                    cr.notifyChange(DownloadContract.DownloadTasks.failedUri, null, false);
                    cr.notifyChange(DownloadContract.DownloadTasks.schedulerUri, null, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void notifyDelete(final Uri uri) {
        final int match = URI_MATCHER.match(uri);
        final ContentResolver cr = getContext().getContentResolver();

        // Deletes send only the notification for the given URI, never the state-driven list
        // notifications, and the returned sent flag is ignored.
        notifyIfNotInTransaction(cr, uri);
    }

    /**
     * 在允许通知时通知 uri 的变化.
     *
     * @return 是否已发送通知
     */
    private boolean notifyIfNotInTransaction(final ContentResolver cr, final Uri uri) {
        // When suppressNotify holds true, nothing is sent, and callers also skip their
        // state-based notifications.
        if (suppressNotify.get().booleanValue() || !shouldNotify()) {
            return false;
        }
        cr.notifyChange(uri, null, false /* no sync to network */);
        return true;
    }

    private boolean isCurrentAccount(String bduss) {
        // Rejects a missing or empty bduss before comparing, and the comparison with
        // AccountManager's user name is exact and case-sensitive.
        return !TextUtils.isEmpty(bduss) && bduss.equals(AccountManager.getInstance().getUserName());
    }

    /**
     * 返回用于同步的锁对象.
     *
     * @return 一个锁类
     */
    public static Object getSyncLock() {
        // With no live provider, each call returns a new Object, so synchronizing on it excludes
        // no other caller. While a provider is live, all callers share its monitor.
        return instance == null ? new Object() : instance;
    }

    /**
     * 开始事务
     */
    @TargetApi(11)
    public static void startTransaction() {
        // Does nothing when no provider or helper is live and swallows any exception, so callers
        // cannot tell from this call whether a transaction began.
        if (instance != null && instance.databaseHelper != null) {
            try {
                final SQLiteDatabase db = instance.databaseHelper.getWritableDatabase();
                if (db != null) {
                    // beginTransactionNonExclusive opens an IMMEDIATE transaction instead of an
                    // EXCLUSIVE one; the helper's supportsNonExclusiveTransaction decides which
                    // form this database gets.
                    if (instance.databaseHelper.supportsNonExclusiveTransaction(db)) {
                        db.beginTransactionNonExclusive();
                    } else {
                        db.beginTransaction();
                    }
                }
            } catch (Exception exp) {
                // 开始事务失败时忽略
            }
        }
    }

    public static boolean isInTransaction() {
        if (instance != null && instance.databaseHelper != null) {
            try {
                // inTransaction reports only on the calling thread, so this is true only where
                // that thread has an open transaction.
                return instance.databaseHelper.getWritableDatabase().inTransaction();
            } catch (Exception exp) {
                // 出错时视为不在事务中
            }
        }
        return false;
    }

    public static void commitTransaction() {
        if (instance != null && instance.databaseHelper != null) {
            try {
                final BaseDatabaseHelper databaseHelper = instance.databaseHelper;
                // Must run on the thread that called startTransaction, because transactions are
                // per-thread. If setTransactionSuccessful throws because no transaction is open,
                // endTransaction is skipped and the error is dropped.
                databaseHelper.getWritableDatabase().setTransactionSuccessful();
                databaseHelper.getWritableDatabase().endTransaction();
            } catch (Exception exp) {
                // 提交事务失败时忽略
            }
        }
    }
}
