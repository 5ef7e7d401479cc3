package com.baidu.cloudenterprise.kernel.storage.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Base of the app's SQLite content providers. Subclasses supply the helper, the writes and the
 * change notices; this class opens the helper on first use, runs insert, update, delete,
 * bulkInsert and applyBatch through the hooks, and closes and drops the helper on the subclass's
 * close-database URI, so that the next access opens a new one through
 * {@link #createDatabaseHelper()}.
 * <p>
 * While applyBatch runs, {@link #suppressNotify} is true on its thread: the notify hooks send
 * nothing then, and once the batch has ended every distinct change is handed to them again.
 */
public abstract class BaseContentProvider extends ContentProvider {

    private static final int CHANGE_INSERT = 1;
    private static final int CHANGE_UPDATE = 2;
    private static final int CHANGE_DELETE = 3;

    /**
     * The open helper, or null before first use and after {@link #closeDatabase()}.
     */
    protected BaseDatabaseHelper databaseHelper;

    /**
     * True on a thread while it runs applyBatch.
     */
    @SuppressWarnings("unchecked")
    protected final ThreadLocal<Boolean> suppressNotify = new ProviderBooleanThreadLocal(this);

    /**
     * The changes of the batch running on this thread, keyed by their text so that repeats are
     * announced once; null outside a batch.
     */
    private final ThreadLocal<LinkedHashMap<String, NotifyChange>> pendingChanges =
            new ThreadLocal<LinkedHashMap<String, NotifyChange>>();

    private final Object helperLock = new Object();

    /**
     * Makes the helper of this provider's database; called again after each close.
     */
    protected abstract BaseDatabaseHelper createDatabaseHelper();

    /**
     * Called once for each new helper with its writable database, or with null when that could
     * not be opened.
     */
    protected abstract void prepareDatabase(SQLiteDatabase db);

    /**
     * Whether bulkInsert and applyBatch run inside one transaction.
     */
    protected abstract boolean isTransactional();

    /**
     * Whether an update on this uri asks to close the database instead of writing.
     */
    protected abstract boolean isCloseDatabaseUri(Uri uri);

    protected abstract Uri doInsert(Uri uri, ContentValues values);

    protected abstract int doUpdate(Uri uri, ContentValues values, String selection,
            String[] selectionArgs);

    protected abstract int doDelete(Uri uri, String selection, String[] selectionArgs);

    protected abstract void notifyInsert(Uri uri, ContentValues values);

    protected abstract void notifyUpdate(Uri uri, ContentValues values);

    protected abstract void notifyDelete(Uri uri);

    /**
     * Inserts the rows one by one through doInsert and returns how many gave a uri.
     */
    protected int doBulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        for (ContentValues value : values) {
            if (doInsert(uri, value) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the open helper, creating and preparing one when there is none.
     */
    protected BaseDatabaseHelper getDatabaseHelper() {
        synchronized (helperLock) {
            BaseDatabaseHelper helper = databaseHelper;
            if (helper == null) {
                helper = createDatabaseHelper();
                databaseHelper = helper;
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();
                } catch (SQLiteException e) {
                    // prepareDatabase is told with null that the database did not open.
                }
                prepareDatabase(db);
            }
            return helper;
        }
    }

    /**
     * Closes the helper and forgets it; the next access creates a new one.
     */
    protected void closeDatabase() {
        synchronized (helperLock) {
            if (databaseHelper != null) {
                databaseHelper.close();
                databaseHelper = null;
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final Uri result = doInsert(uri, values);
        if (result != null) {
            recordChange(uri, CHANGE_INSERT, values);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isCloseDatabaseUri(uri)) {
            closeDatabase();
            return 0;
        }
        final int count = doUpdate(uri, values, selection, selectionArgs);
        if (count > 0) {
            recordChange(uri, CHANGE_UPDATE, values);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = doDelete(uri, selection, selectionArgs);
        if (count > 0) {
            recordChange(uri, CHANGE_DELETE, null);
        }
        return count;
    }

    /**
     * doBulkInsert sends its own notices.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = isTransactional() ? beginTransaction() : null;
        try {
            final int count = doBulkInsert(uri, values);
            if (db != null) {
                db.setTransactionSuccessful();
            }
            return count;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs the operations with notices held back, then announces what changed. A transactional
     * batch that fails is rolled back and announces nothing.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final LinkedHashMap<String, NotifyChange> changes = new LinkedHashMap<String, NotifyChange>();
        pendingChanges.set(changes);
        suppressNotify.set(Boolean.TRUE);
        boolean applied = false;
        SQLiteDatabase db = null;
        try {
            if (isTransactional()) {
                db = beginTransaction();
            }
            final ContentProviderResult[] results = super.applyBatch(operations);
            if (db != null) {
                db.setTransactionSuccessful();
            }
            applied = true;
            return results;
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } finally {
                suppressNotify.set(Boolean.FALSE);
                pendingChanges.remove();
            }
            if (applied || db == null) {
                for (NotifyChange change : changes.values()) {
                    dispatchChange(change);
                }
            }
        }
    }

    private SQLiteDatabase beginTransaction() {
        final BaseDatabaseHelper helper = getDatabaseHelper();
        final SQLiteDatabase db = helper.getWritableDatabase();
        if (helper.supportsNonExclusiveTransaction(db)) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
        return db;
    }

    private void recordChange(Uri uri, int type, ContentValues values) {
        final LinkedHashMap<String, NotifyChange> changes = pendingChanges.get();
        if (changes != null) {
            final NotifyChange change = new NotifyChange(uri, type, values);
            changes.put(change.toString(), change);
        }
    }

    private void dispatchChange(NotifyChange change) {
        switch (change.type) {
            case CHANGE_INSERT:
                notifyInsert(change.uri, change.values);
                break;
            case CHANGE_UPDATE:
                notifyUpdate(change.uri, change.values);
                break;
            case CHANGE_DELETE:
            default:
                notifyDelete(change.uri);
                break;
        }
    }
}
