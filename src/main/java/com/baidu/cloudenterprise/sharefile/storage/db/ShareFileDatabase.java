/*
 * Builds the SQLite schema of the shared-file store: three tables from one shared column list, two
 * for browsing and picking folders and one for search hits. The file name comes from the account
 * signed in when the helper is constructed, and onCreate creates the version-2 layout directly.
 */
package com.baidu.cloudenterprise.sharefile.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;

/**
 * Database of the shared-file provider, one file per account and company like the cloud-file
 * database. Version 2 added is_collect; ShareFileUpgrader brings a version 1 file up to it.
 */
public class ShareFileDatabase extends BaseDatabaseHelper {

    public ShareFileDatabase(Context context) {
        // The name is computed once, at construction, so a helper built before an account switch
        // keeps pointing at the earlier account's file.
        super(context, buildDatabaseName(), null, 2);
    }

    private static String buildDatabaseName() {
        // For example, a stoken of abc and a company id of 7 give sharefile_abc_7.db; a null value
        // appears in the name as the text null.
        return String.format(
                "sharefile_%s_%s.db",
                AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId());
    }

    @Override
    protected IUpgradable getUpgradable() {
        return new ShareFileUpgrader();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(owner_uk,server_path) ON CONFLICT REPLACE makes a second write of the same
        // owner's path delete the old row and insert a new one with a new _id, instead of failing.
        db.execSQL("CREATE TABLE share_files " + getCommonColumns()
                + "is_collect INTEGER,"
                + "UNIQUE(owner_uk,server_path) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE share_file_directories " + getCommonColumns()
                + "is_collect INTEGER,"
                + "UNIQUE(owner_uk,server_path) ON CONFLICT REPLACE)");
        // The search table has search_name and search_abstract instead of is_collect, matching
        // ShareFileContract.Query.SEARCH_COLUMNS.
        db.execSQL("CREATE TABLE share_search_files " + getCommonColumns()
                + "search_name TEXT,"
                + "search_abstract TEXT,"
                + "UNIQUE(owner_uk,server_path) ON CONFLICT REPLACE)");
        // Only the two browsing tables get an index on parent_path, the column the provider
        // filters directory URIs by.
        db.execSQL("CREATE INDEX SHARE_FILES_PARENT_PATH ON share_files(parent_path)");
        db.execSQL("CREATE INDEX SHARE_FILE_DIRECTORIES_PARENT_PATH ON share_file_directories(parent_path)");
    }

    /**
     * The cloud_files columns plus permission and thumbnail: an opening "(" and a list ending in a
     * comma, for the caller to finish.
     */
    private String getCommonColumns() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("fid BIGINT NOT NULL,");
        sb.append("server_path TEXT NOT NULL,");
        sb.append("file_name TEXT NOT NULL,");
        sb.append("isdir INTEGER NOT NULL DEFAULT 0,");
        sb.append("state INTEGER NOT NULL DEFAULT 0,");
        sb.append("file_category INTEGER NOT NULL DEFAULT -1,");
        sb.append("file_property INTEGER NOT NULL DEFAULT -1,");
        sb.append("parent_path TEXT,");
        sb.append("file_md5 TEXT,");
        sb.append("share_type INTEGER,");
        sb.append("file_size INTEGER,");
        sb.append("server_ctime INTEGER,");
        sb.append("server_mtime INTEGER,");
        sb.append("client_ctime INTEGER,");
        sb.append("client_mtime INTEGER,");
        // owner_uk and server_path are both NOT NULL, which the UNIQUE key relies on: SQLite
        // counts NULLs as distinct, so a null in either column would let duplicates in instead of
        // replacing them.
        sb.append("owner_uk BIGINT NOT NULL,");
        sb.append("owner_name TEXT,");
        sb.append("operator_uk BIGINT,");
        sb.append("operator_name TEXT,");
        sb.append("permission INTEGER,");
        sb.append("thumbnail TEXT,");
        return sb.toString();
    }
}
