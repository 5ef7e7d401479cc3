/*
 * Serves the cloud file tables of CloudFileDatabase through a ContentProvider. URI_MATCHER turns
 * each uri into a numeric code, and doInsert, doBulkInsert, doUpdate, doDelete and query use it to
 * pick a table and filter through buildFileQuery, buildRefreshQuery and buildBaseQuery, which
 * build a SelectionBuilder. Every entry point first compares the account read from the uri by
 * CloudFileContract.getBduss with the signed-in user, and returns null or -1 if they differ.
 * Directory refresh flags are kept only in the in-memory refreshingStates map, which an update on
 * code 402 writes and a query on code 402 reads. Changes are announced through notifyUriChanged.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.db.BaseContentProvider;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.DatabaseChecks;
import com.baidu.cloudenterprise.kernel.storage.db.SelectionBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class CloudFileProvider extends BaseContentProvider {

    /**
     * Built once when the class loads and shared by all provider instances.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    /**
     * Maps each account to the set of paths flagged as refreshing. It is never written to the
     * database, so it starts empty each time onCreate runs. Every access synchronizes on the map
     * itself.
     */
    private HashMap<String, HashSet<String>> refreshingStates;

    /**
     * A '*' matches exactly one path segment and '#' matches digits. The uri builders pass a whole
     * path through Uri.encode, which turns its slashes into %2F so that the path fits one '*'
     * segment. A uri that matches no pattern yields UriMatcher.NO_MATCH (-1).
     */
    public static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = CloudFileContract.AUTHORITY;
        matcher.addURI(authority, "close_database", 100);
        matcher.addURI(authority, "files", 200);
        matcher.addURI(authority, "files/server_path/*", 201);
        matcher.addURI(authority, "files/category/#/files", 202);
        matcher.addURI(authority, "files/directory/*/files", 203);
        matcher.addURI(authority, "search", 300);
        matcher.addURI(authority, "search/histories", 301);
        matcher.addURI(authority, "refresh_files", 400);
        matcher.addURI(authority, "refresh_files/directory/*/state", 402);
        matcher.addURI(authority, "refresh_files/directory/*", 401);
        matcher.addURI(authority, "file_manager_tasks", 3300);
        matcher.addURI(authority, "file_manager_tasks/#", 3301);
        matcher.addURI(authority, "file_manager_failed_list", 3302);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Created here so that the refresh-state methods always find a map.
        refreshingStates = new HashMap<String, HashSet<String>>();
        return true;
    }

    @Override
    protected BaseDatabaseHelper createDatabaseHelper() {
        return new CloudFileDatabase(getContext());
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
        return (URI_MATCHER.match(uri) == 100);
    }

    /**
     * A null or empty account never matches, so uris without an account are refused by every entry
     * point.
     */
    private boolean isCurrentAccount(String accountName) {
        return !TextUtils.isEmpty(accountName) && accountName.equals(AccountManager
                .getInstance().getUserName());
    }

    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        Uri newUri = null;
        String accountName = CloudFileContract.getBduss(uri);
        if (!isCurrentAccount(accountName)) {
            return newUri;
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (db != null) {
            final int match = URI_MATCHER.match(uri);
            // If the CONFLICT parameter is absent or empty, REPLACE is used. Otherwise the value
            // is parsed as a SQLiteDatabase CONFLICT_* constant, for example CONFLICT=4 gives
            // CONFLICT_IGNORE. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            String conflictAlgorithm = uri.getQueryParameter("CONFLICT");
            int conflict = SQLiteDatabase.CONFLICT_NONE;
            if (TextUtils.isEmpty(conflictAlgorithm)) {
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
            } else {
                conflict = Integer.parseInt(conflictAlgorithm);
            }
            long id = -1;
            // insertWithOnConflict returns -1 on failure. Codes 300, 301 and 400 notify only when
            // a row id above 0 comes back, while 3302 and the default branch notify whatever the
            // result.
            switch (match) {
                case 300: // search
                    id = db.insertWithOnConflict("search_files", null, values, conflict);
                    if (id > 0) {
                        notifyInsert(uri, values);
                    }
                    // The returned uri names the account's search table, not the inserted row.
                    newUri = SearchUris.getSearchUri(accountName);
                    break;
                case 301: // search/histories
                    id = db.insertWithOnConflict("search_histories", null, values, conflict);
                    if (id > 0) {

                        notifyInsert(uri, values);
                    }
                    newUri = SearchUris.getSearchHistoriesUri(accountName);
                    break;
                case 400: // refresh_files
                    id = db.insertWithOnConflict("refresh_cloud_files", null, values, conflict);
                    if (id > 0) {
                        notifyInsert(uri, values);
                    }
                    // The returned uri is built from the row's fid value, not from the new row id.
                    newUri = FileUris.buildPathUri(values.getAsString("fid"));
                    break;
                case 3302: // file_manager_failed_list
                    id = db.insertWithOnConflict("file_manager_failed_list", null, values, conflict);
                    notifyInsert(uri, values);
                    newUri = FailedListUris.buildFailedListUri(accountName);
                    break;
                // Code 200, and any other code not listed above including NO_MATCH, inserts into
                // cloud_files. A disk I/O error returns null and sends no notification.
                default:
                    try {
                        id = db.insertWithOnConflict("cloud_files", null, values, conflict);
                    } catch (SQLiteDiskIOException e) {
                        String err = "insert match" + match;
                        return null;
                    }
                    notifyInsert(uri, values);
                    newUri = FileUris.buildPathUri(values.getAsString("fid"));
                    break;
            }
        }

        return newUri;
    }

    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        // -1 is returned both for a foreign account and for a null database.
        int count = -1;
        String accountName = CloudFileContract.getBduss(uri);
        if (!isCurrentAccount(accountName)) {
            return count;
        }

        final int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (db != null) {
            switch (match) {
                case 203: // files/directory/*/files
                    final String path = FileUris.getDirectoryPath(uri);
                    // Deletes the directory's cloud_files rows whose server_path is missing from
                    // refresh_cloud_files under the same parent, so only children that appear in
                    // the collected refresh list are kept. The caller's selection is ignored here,
                    // and path is bound to both '?' placeholders.
                    count = buildRefreshQuery(uri, match).where("parent_path=? COLLATE NOCASE AND " +
                                    "server_path NOT IN(SELECT " +
                                    "server_path FROM " +
                                    "refresh_cloud_files WHERE " +
                                    "parent_path=? COLLATE NOCASE)", path, path)
                            .delete(db);
                    notifyDelete(uri);
                    break;
                default:
                    // Code 401 deletes that directory's refresh_cloud_files rows, further limited
                    // by the caller's selection. Codes 200, 300, 301 and 3302 delete from their
                    // own tables. Any other code makes buildBaseQuery throw
                    // UnsupportedOperationException.
                    count = buildRefreshQuery(uri, match).where(selection, selectionArgs).delete(db);
                    notifyDelete(uri);
                    break;
            }
        }

        return count;
    }

    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = -1;
        String accountName = CloudFileContract.getBduss(uri);
        if (!isCurrentAccount(accountName)) {
            return count;
        }
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 402: // refresh_files/directory/*/state
                // Only the in-memory map changes: no database write and no notification happen,
                // and the count is always reported as 1.
                updateRefreshState(accountName, uri, values);
                count = 1;
                break;
            default:
                SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
                if (db != null) {
                    // The table is chosen the same way as in the default branch of doDelete.
                    count = buildRefreshQuery(uri, match).where(selection, selectionArgs).update(db, values);
                    notifyUpdate(uri, values);
                }
                break;
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        String accountName = CloudFileContract.getBduss(uri);
        if (!isCurrentAccount(accountName)) {
            return c;
        }

        // A writable database is opened even though this method only reads.
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (db != null) {
            ContentResolver resolver = getContext().getContentResolver();
            int match = URI_MATCHER.match(uri);
            switch (match) {
                case 203: // files/directory/*/files
                    // Asking for parent_share_type as the last projection column switches to a
                    // query that fills that column with a computed value.
                    if (projection != null && "parent_share_type".equals(projection[projection.length - 1])) {
                        c = queryDirectoriesWithShareType(db, uri, projection, selection, selectionArgs, sortOrder);
                    } else {
                        c = buildFileQuery(uri, match).where(selection, selectionArgs).query(db, projection, sortOrder);
                    }
                    if (c != null) {
                        // Setting the notification uri lets the cursor's observers hear
                        // notifyUriChanged for this uri. The 402 cursor gets no notification uri.
                        c.setNotificationUri(resolver, uri);
                    }
                    break;
                case 402: // refresh_files/directory/*/state
                    c = queryRefreshState(accountName, uri);
                    break;
                default:
                    // Codes 201, 202 and 203 get filtered queries on cloud_files. Codes 200, 300,
                    // 301 and 3302 read their whole table. Any other code makes buildBaseQuery
                    // throw.
                    c = buildFileQuery(uri, match).where(selection, selectionArgs).query(db, projection, sortOrder);
                    if (c != null) {
                        c.setNotificationUri(resolver, uri);
                    }
                    break;
            }
        }
        return c;
    }

    @Override
    protected int doBulkInsert(Uri uri, ContentValues[] values) {
        // Return codes: -1 for a foreign account, -2 when DatabaseChecks.isAvailable rejects the
        // database, 0 for empty input or an unlisted code, and otherwise the count of rows
        // changed.
        int count = -1;
        String accountName = CloudFileContract.getBduss(uri);
        if (!isCurrentAccount(accountName)) {
            return count;
        }

        count = 0;
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        if (!DatabaseChecks.isAvailable(db)) {
            count = -2;
            return count;
        }

        // Only values[0] is tested for emptiness. The other entries are used as they are.
        if (db == null || uri == null || values == null || values.length == 0 || DatabaseChecks.isEmpty(values[0])) {
            return count;
        }

        String conflictAlgorithm = uri.getQueryParameter("CONFLICT");
        int conflict = SQLiteDatabase.CONFLICT_NONE;
        if (TextUtils.isEmpty(conflictAlgorithm)) {
            conflict = SQLiteDatabase.CONFLICT_REPLACE;
        } else {
            conflict = Integer.parseInt(conflictAlgorithm);
        }
        int match = URI_MATCHER.match(uri);
        String sql = "";
        switch (match) {
            case 200: // files
                // All rows go into one statement. For example, two ContentValues under the default
                // conflict give "INSERT OR REPLACE INTO cloud_files (fid,...) VALUES (...),(...)".
                sql = buildInsertSql(values, conflict);
                db.execSQL(sql);
                // SQLite's changes() counts the rows changed by the most recent statement on this
                // connection, which is the INSERT just run.
                count = (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
                // Only values[0] is passed on, and notifyInsert ignores it anyway.
                notifyInsert(uri, values[0]);
                break;
            case 400: // refresh_files
                sql = buildRefreshInsertSql(values, conflict);
                db.execSQL(sql);
                count = (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
                notifyInsert(uri, values[0]);
                break;
        }

        return count;
    }

    /**
     * The 18 column names and the 18 values appended for each row must stay in the same order,
     * because the VALUES tuples are matched to columns by position.
     */
    private String buildInsertSql(ContentValues[] values, int conflict) {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT ");
        appendConflictClause(conflict, sb);
        sb.append("INTO ");
        sb.append("cloud_files");
        sb.append(" (");
        sb.append("fid");
        sb.append(",");
        sb.append("server_path");
        sb.append(",");
        sb.append("file_name");
        sb.append(",");
        sb.append("isdir");
        sb.append(",");
        sb.append("file_category");
        sb.append(",");
        sb.append("file_property");
        sb.append(",");
        sb.append("parent_path");
        sb.append(",");
        sb.append("file_md5");
        sb.append(",");
        sb.append("file_size");
        sb.append(",");
        sb.append("server_ctime");
        sb.append(",");
        sb.append("server_mtime");
        sb.append(",");
        sb.append("client_ctime");
        sb.append(",");
        sb.append("client_mtime");
        sb.append(",");
        sb.append("share_type");
        sb.append(",");
        sb.append("owner_uk");
        sb.append(",");
        sb.append("owner_name");
        sb.append(",");
        sb.append("operator_uk");
        sb.append(",");
        sb.append("operator_name");
        sb.append(") VALUES ");
        for (int i = 0; i < values.length; i++) {
            sb.append("(");
            // Values that are not text are appended with their toString and no quotes. A missing
            // value appends null, which SQLite reads as NULL.
            sb.append(values[i].get("fid"));
            sb.append(",");
            // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
            // it's becomes 'it''s'.
            sb.append(DatabaseUtils.
                    sqlEscapeString((String) values[i].get("server_path")));
            sb.append(",");
            sb.append(DatabaseUtils.
                    sqlEscapeString((String) values[i].get("file_name")));
            sb.append(",");
            sb.append(values[i].get("isdir"));
            sb.append(",");
            sb.append(values[i].get("file_category"));
            sb.append(",");
            sb.append(values[i].get("file_property"));
            sb.append(",");
            sb.append(DatabaseUtils.
                    sqlEscapeString((String) values[i].get("parent_path")));
            sb.append(",");
            // A missing md5 is written as SQL NULL rather than being escaped.
            Object md5 = values[i].get("file_md5");
            sb.append(md5 == null ? "NULL" : DatabaseUtils.
                    sqlEscapeString(String.valueOf(md5)));
            sb.append(",");
            sb.append(values[i].get("file_size"));
            sb.append(",");
            sb.append(values[i].get("server_ctime"));
            sb.append(",");
            sb.append(values[i].get("server_mtime"));
            sb.append(",");
            sb.append(values[i].get("client_ctime"));
            sb.append(",");
            sb.append(values[i].get("client_mtime"));
            sb.append(",");
            sb.append(values[i].get("share_type"));
            sb.append(",");
            sb.append(values[i].get("owner_uk"));
            sb.append(",");
            String ownerName = (String) values[i].get("owner_name");
            if (ownerName == null) {
                // Appending a null String writes the word null, which SQLite reads as NULL.
                sb.append(ownerName);
            } else {
                sb.append(DatabaseUtils.
                        sqlEscapeString(ownerName));
            }
            sb.append(",");
            sb.append(values[i].get("operator_uk"));
            sb.append(",");
            String operatorName = (String) values[i].get("operator_name");
            if (operatorName == null) {
                sb.append(operatorName);
            } else {
                sb.append(DatabaseUtils.
                        sqlEscapeString(operatorName));
            }
            sb.append(")");
            // A comma goes between tuples but not after the last one.
            if (i != values.length - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }


    /**
     * Builds the same kind of single multi-row INSERT as buildInsertSql, but for the three text
     * columns of refresh_cloud_files.
     */
    private String buildRefreshInsertSql(ContentValues[] values, int conflict) {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT ");
        appendConflictClause(conflict, sb);
        sb.append("INTO ");

        sb.append("refresh_cloud_files");
        sb.append(" (");
        sb.append("fid");
        sb.append(",");
        sb.append("server_path");
        sb.append(",");
        sb.append("parent_path");
        sb.append(") VALUES ");
        for (int i = 0; i < values.length; i++) {
            sb.append("(");
            // fid is always quoted as text via String.valueOf, so 123 becomes '123' and a missing
            // fid becomes the text 'null'.
            sb.append(DatabaseUtils.
                    sqlEscapeString(String.valueOf(values[i].get("fid"))));
            sb.append(",");

            sb.append(DatabaseUtils.
                    sqlEscapeString((String) values[i].get("server_path")));
            sb.append(",");
            sb.append(DatabaseUtils.
                    sqlEscapeString((String) values[i].get("parent_path")));

            sb.append(")");
            if (i != values.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void notifyInsert(Uri uri, ContentValues values) {
        notifyUriChanged(uri);
    }

    @Override
    public void notifyUpdate(Uri uri, ContentValues values) {
        notifyUriChanged(uri);
    }

    @Override
    public void notifyDelete(Uri uri) {
        notifyUriChanged(uri);
    }

    private void notifyUriChanged(Uri uri) {
        // Nothing is sent while suppressNotify is set or when the uri carries is_notify=false.
        // notifyChange is called with syncToNetwork false.
        if (suppressNotify.get() || String.valueOf(false).equals(uri.getQueryParameter("is_notify"))) {
            return;
        }
        // Passing a null observer means no observer is left out of the change notice.
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    /**
     * Sets only the table, with no filter. Code 203 maps to all of cloud_files, so each caller
     * adds its own directory condition. Any unlisted code throws UnsupportedOperationException.
     */
    private SelectionBuilder buildBaseQuery(Uri uri, int match) {
        SelectionBuilder qb = new SelectionBuilder();
        switch (match) {
            case 300: // search
                qb = qb.table("search_files");
                break;
            case 301: // search/histories
                qb = qb.table("search_histories");
                break;
            case 203: // files/directory/*/files
            case 200: // files
                qb = qb.table("cloud_files");
                break;
            case 3302: // file_manager_failed_list
                qb = qb.table("file_manager_failed_list");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return qb;
    }

    private SelectionBuilder buildRefreshQuery(Uri uri, int match) {
        /**
         * 刷新数据队列
         */
        SelectionBuilder qb = new SelectionBuilder();
        switch (match) {
            case 401: // refresh_files/directory/*
                String refreshDirectoryPath = FileUris.getDirectoryPath(uri);
                // The parent path is matched without regard to case, the same way the cloud_files
                // queries match it.
                qb = qb.table("refresh_cloud_files").where("parent_path=? COLLATE NOCASE", refreshDirectoryPath);
                break;
            default:
                // Every code other than 401 falls through to the plain table mapping.
                qb = buildBaseQuery(uri, match);
                break;
        }
        return qb;
    }

    private SelectionBuilder buildFileQuery(Uri uri, int match) {
        SelectionBuilder qb = new SelectionBuilder();
        switch (match) {
            case 201: { // files/server_path/*
                final String path = FileUris.getServerPath(uri);
                String message = "query FILES_SERVERPATH path:" + path;
                // The server path is matched without regard to case.
                qb = qb.table("cloud_files").where("server_path=? COLLATE NOCASE", path);
            }
            break;
            case 202: { // files/category/#/files
                final int categoryId = FileUris.getCategoryId(uri);
                String message = "query FILES_CATEGORY_FILES categoryId:" + categoryId;
                // Returns only non-directory rows in the category, because isdir=0 is added after
                // the category filter.
                qb = qb.table("cloud_files").where("file_category=?",
                        String.valueOf(categoryId)).where("isdir=0");
            }
            break;
            case 203: // files/directory/*/files
                final String directoryPath = FileUris.getDirectoryPath(uri);
                String message = "query DIRECTORIES_PATH_FILES path:" + directoryPath;
                qb = qb.table("cloud_files").where("parent_path=? COLLATE NOCASE", directoryPath);
                break;
            default:
                qb = buildBaseQuery(uri, match);
                break;
        }
        return qb;
    }

    @Override
    protected void closeDatabase() {
        super.closeDatabase();
    }

    /**
     * Each keyword ends with a space because "INTO " follows. CONFLICT_NONE, or any value not
     * listed, appends nothing, which gives a plain INSERT under SQLite's default ABORT behavior.
     */
    private void appendConflictClause(int conflict, StringBuilder sb) {
        switch (conflict) {
            case SQLiteDatabase.CONFLICT_ABORT:
                sb.append("OR ABORT ");
                break;
            case SQLiteDatabase.CONFLICT_FAIL:
                sb.append("OR FAIL ");
                break;
            case SQLiteDatabase.CONFLICT_IGNORE:
                sb.append("OR IGNORE ");
                break;
            case SQLiteDatabase.CONFLICT_REPLACE:
                sb.append("OR REPLACE ");
                break;
            case SQLiteDatabase.CONFLICT_ROLLBACK:
                sb.append("OR ROLLBACK ");
                break;
            case SQLiteDatabase.CONFLICT_NONE:
                break;
        }
    }

    private void updateRefreshState(String accountName, Uri uri, ContentValues values) {
        // values must contain state_is_refreshing. If it is missing, unboxing the null Boolean
        // throws NullPointerException.
        boolean isRefreshing = values.getAsBoolean("state_is_refreshing");
        String directoryPath = RefreshFilesUris.getRefreshPath(uri);
        // Provider calls can arrive on several threads at once, so every read and write of the map
        // happens under this lock.
        synchronized (refreshingStates) {
            // The first flag for an account creates its set. Clearing a path removes it from the
            // set but leaves the set in place.
            if (!refreshingStates.containsKey(accountName)) {
                refreshingStates.put(accountName, new HashSet<String>());
            }
            HashSet<String> paths = refreshingStates.get(accountName);
            if (isRefreshing) {
                paths.add(directoryPath);
            } else {
                paths.remove(directoryPath);
            }
        }
    }

    private Cursor queryRefreshState(String accountName, Uri uri) {
        // The cursor has a single state_is_refreshing column.
        final MatrixCursor c = new MatrixCursor(new String[]{"state_is_refreshing"});
        if (TextUtils.isEmpty(accountName)) {
            // An empty account gives a cursor with no rows.
            return c;
        }
        // Otherwise there is exactly one row: 1 if the path read from the uri is in the account's
        // set, else 0.
        MatrixCursor.RowBuilder builder = c.newRow();
        final String directoryPath = RefreshFilesUris.getRefreshPath(uri);
        synchronized (refreshingStates) {
            if (!refreshingStates.containsKey(accountName)) {
                builder.add(0);
            } else {
                HashSet<String> paths = refreshingStates.get(accountName);
                if (paths.contains(directoryPath)) {
                    builder.add(1);
                } else {
                    builder.add(0);
                }
            }
        }
        return c;
    }

    private Cursor queryDirectoriesWithShareType(final SQLiteDatabase db, Uri uri,
                                                 String[] projection, String selection,
                                                 String[] selectionArgs, String sortOrder) {
        final String directoryPath = FileUris.getDirectoryPath(uri);

        int parentShareType = getRootShareType(db, directoryPath);

        final int projectionSize = projection.length;
        // The array is copied so the caller's projection is not changed. For example,
        // {"_id","file_name","parent_share_type"} with share type 1 becomes {"_id","file_name","1
        // AS parent_share_type"}.
        projection = Arrays.copyOf(projection, projectionSize);
        projection[projectionSize - 1] = parentShareType + " AS parent_share_type";

        // The caller's filter is joined ahead of the directory filter with AND. directoryPath
        // therefore binds the last '?' and is appended after the caller's arguments.
        selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ") + "parent_path=? COLLATE NOCASE";
        if (selectionArgs == null) {
            selectionArgs = new String[]{directoryPath};
        } else {
            final int selectionArgsSize = selectionArgs.length;
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgsSize + 1);
            selectionArgs[selectionArgsSize] = directoryPath;
        }

        String message = "query DIRECTORIES_PATH_FILES path:" + directoryPath;
        return db.query("cloud_files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Reads share_type from the row whose server_path equals FileUtils.getParentPath of the given
     * path. It returns 0 when that parent is empty, is "/", or has no row, and the cursor is
     * closed after the read.
     */
    private int getRootShareType(final SQLiteDatabase db, final String path) {
        int parentShareType = 0;
        String rootPath = FileUtils.getParentPath(path);
        if (!TextUtils.isEmpty(rootPath) && !rootPath.equals("/")) {
            Cursor c = db.query("cloud_files",
                    new String[]{"share_type"},
                    "server_path=? COLLATE NOCASE",
                    new String[]{rootPath}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    parentShareType = c.getInt(0);
                }
                String message = "getRootShareType " + parentShareType + " " + rootPath;
                c.close();
            }
        }
        return parentShareType;
    }
}
