/*
 * Serves the shared-file database through a UriMatcher that maps each URI path to one of three
 * tables and, for owner URIs, to extra WHERE clauses added in buildSelection. Each read and write
 * first checks the URI's bduss, then works on the helper's writable database. Delete and update
 * always notify, and insert notifies only when a row id comes back; all three go through
 * notifyUriChanged. Query cursors are tied to the request URI.
 */
package com.baidu.cloudenterprise.sharefile.storage.db;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

/**
 * Content provider over the shared-file database (ShareFileUris, SearchUris, CloseDatabaseUris).
 * Like the cloud-file provider it serves only the account signed in: a URI whose bduss differs
 * from AccountManager's user name gets null from insert and query and -1 from delete and update.
 * A URI carrying is_notify=false changes the data without notifying observers.
 */
public class ShareFileProvider extends BaseContentProvider {

    /**
     * Codes are grouped by hundreds: 1xx closes the database, 2xx is share_files, 3xx is
     * share_file_directories and 4xx is search; getTable and buildSelection switch on them.
     */
    private static final int CLOSE_DATABASE = 100;
    private static final int FILES = 200;
    private static final int OWNER_FILES = 201;
    private static final int OWNER_DIRECTORY_FILES = 202;
    private static final int OWNER_SERVER_PATH_FILES = 203;
    private static final int DIRECTORIES = 300;
    private static final int OWNER_DIRECTORY_DIRECTORIES = 301;
    private static final int SEARCH = 400;

    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = ShareFileContract.AUTHORITY;
        matcher.addURI(authority, "close_database", CLOSE_DATABASE);
        matcher.addURI(authority, "files", FILES);
        // Each * matches one segment: the owner uk is segment 2 and the directory or server path
        // is segment 4, which ShareFileUris encodes so that a slash never splits it.
        matcher.addURI(authority, "files/owner/*", OWNER_FILES);
        matcher.addURI(authority, "files/owner/*/directory/*", OWNER_DIRECTORY_FILES);
        matcher.addURI(authority, "files/owner/*/server_path/*", OWNER_SERVER_PATH_FILES);
        matcher.addURI(authority, "directories", DIRECTORIES);
        matcher.addURI(authority, "directories/owner/*/directory/*", OWNER_DIRECTORY_DIRECTORIES);
        matcher.addURI(authority, "search", SEARCH);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database helper comes from createDatabaseHelper.
        return true;
    }

    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        return new ShareFileDatabase(getContext());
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
        // getTable has no case for CLOSE_DATABASE and would throw on it, so this URI is recognised
        // through this check instead.
        return URI_MATCHER.match(uri) == CLOSE_DATABASE;
    }

    private boolean isCurrentAccount(Uri uri) {
        String accountName = ShareFileContract.getBduss(uri);
        // An absent or empty bduss never matches, so a URI built without an account is refused.
        return !TextUtils.isEmpty(accountName)
                && accountName.equals(AccountManager.getInstance().getUserName());
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        if (!isCurrentAccount(uri)) {
            return null;
        }
        // A missing CONFLICT means REPLACE, as in the cloud-file provider.
        String conflictAlgorithm = uri.getQueryParameter("CONFLICT");
        // A non-numeric CONFLICT value makes Integer.parseInt throw NumberFormatException out of
        // the insert.
        int conflict = TextUtils.isEmpty(conflictAlgorithm) ? SQLiteDatabase.CONFLICT_REPLACE
                : Integer.parseInt(conflictAlgorithm);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        // The URI's owner and directory segments do not constrain the new row; the values alone
        // decide its owner_uk and parent_path.
        long id = db.insertWithOnConflict(getTable(uri, URI_MATCHER.match(uri)), null, values, conflict);
        // A row skipped under CONFLICT_IGNORE gives -1; it still answers a uri, so a batch goes on.
        if (id > 0) {
            notifyInsert(uri, values);
        }
        // For example, a request on .../files?bduss=x that stores row 42 returns
        // .../files/42?bduss=x.
        return uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        if (!isCurrentAccount(uri)) {
            return -1;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        // The caller's selection and arguments are added to the builder after the URI's own owner
        // and path clauses.
        int count = buildSelection(uri).where(selection, selectionArgs).delete(db);
        // Observers are notified even when count is 0, unlike doInsert, which notifies only for a
        // stored row.
        notifyDelete(uri);
        return count;
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isCurrentAccount(uri)) {
            return -1;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        int count = buildSelection(uri).where(selection, selectionArgs).update(db, values);
        notifyUpdate(uri, values);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!isCurrentAccount(uri)) {
            return null;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        Cursor c = buildSelection(uri).where(selection, selectionArgs).query(db, projection, sortOrder);
        if (c != null) {
            // The cursor watches the request URI, the same URI the write methods pass to
            // notifyUriChanged.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The table of a URI code; unknown URIs throw.
     */
    private String getTable(Uri uri, int match) {
        switch (match) {
            case FILES:
            case OWNER_FILES:
            case OWNER_DIRECTORY_FILES:
            case OWNER_SERVER_PATH_FILES:
                return "share_files";
            case DIRECTORIES:
            case OWNER_DIRECTORY_DIRECTORIES:
                return "share_file_directories";
            case SEARCH:
                return "share_search_files";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * The table of the URI narrowed to its owner (unless the uk is 0 or less) and to its directory
     * (parent_path) or server path, both matched case-insensitively.
     */
    private SelectionBuilder buildSelection(Uri uri) {
        int match = URI_MATCHER.match(uri);
        // getTable runs first, so an unknown URI throws before any clause is added.
        SelectionBuilder builder = new SelectionBuilder().table(getTable(uri, match));
        if (match == OWNER_FILES || match == OWNER_DIRECTORY_FILES || match == OWNER_SERVER_PATH_FILES
                || match == OWNER_DIRECTORY_DIRECTORIES) {
            // getOwnerUk uses Long.parseLong, so a non-numeric owner segment throws
            // NumberFormatException.
            long ownerUk = ShareFileUris.getOwnerUk(uri);
            // For example, ownerFilesUri(0, "/a", bduss) gets no owner_uk clause and so covers /a
            // across every owner.
            if (ownerUk > 0) {
                builder.where("owner_uk=?", String.valueOf(ownerUk));
            }
        }
        if (match == OWNER_DIRECTORY_FILES || match == OWNER_DIRECTORY_DIRECTORIES) {
            // COLLATE NOCASE makes /Docs and /docs the same directory; SQLite's NOCASE folds only
            // ASCII letters.
            builder.where("parent_path=? COLLATE NOCASE", ShareFileUris.getPath(uri));
        } else if (match == OWNER_SERVER_PATH_FILES) {
            builder.where("server_path=? COLLATE NOCASE", ShareFileUris.getPath(uri));
        }
        return builder;
    }

    @Override
    protected void notifyInsert(Uri uri, ContentValues values) {
        // Insert, update and delete all notify only the URI itself, and the values are not used.
        notifyUriChanged(uri);
    }

    @Override
    protected void notifyUpdate(Uri uri, ContentValues values) {
        notifyUriChanged(uri);
    }

    @Override
    protected void notifyDelete(Uri uri) {
        notifyUriChanged(uri);
    }

    /**
     * Nothing is sent inside a batch (the base class sends the batch's changes afterwards) or when
     * the URI carries is_notify=false.
     */
    private void notifyUriChanged(Uri uri) {
        // suppressNotify is the base class's batch flag; String.valueOf(false) is "false", so only
        // that exact lower-case value silences the notification, and FALSE or True still notify.
        if (suppressNotify.get() || String.valueOf(false).equals(uri.getQueryParameter("is_notify"))) {
            return;
        }
        // The third argument, false, asks for no network sync of the change.
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
