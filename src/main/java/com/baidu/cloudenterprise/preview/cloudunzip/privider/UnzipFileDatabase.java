package com.baidu.cloudenterprise.preview.cloudunzip.privider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;

/**
 * In-memory database of the entries listed from cloud archives: a listing is fetched again each
 * time an archive is opened, so nothing is kept on disk. The table has the columns of cloud_files
 * (so the cloud-file projection and FileWrapper read it) plus the account the rows belong to.
 */
class UnzipFileDatabase extends BaseDatabaseHelper {

    static final String TABLE = "unzip_files";

    UnzipFileDatabase(Context context) {
        super(context, null, null, 1);
    }

    @Override
    protected IUpgradable getUpgradable() {
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "bduss TEXT NOT NULL,"
                + "fid BIGINT NOT NULL DEFAULT 0,"
                + "server_path TEXT NOT NULL,"
                + "file_name TEXT NOT NULL,"
                + "isdir INTEGER NOT NULL DEFAULT 0,"
                + "state INTEGER NOT NULL DEFAULT 0,"
                + "file_category INTEGER NOT NULL DEFAULT -1,"
                + "file_property INTEGER NOT NULL DEFAULT -1,"
                + "parent_path TEXT NOT NULL,"
                + "file_md5 TEXT,"
                + "share_type INTEGER NOT NULL DEFAULT 0,"
                + "file_size INTEGER,"
                + "server_ctime INTEGER NOT NULL DEFAULT 0,"
                + "server_mtime INTEGER NOT NULL DEFAULT 0,"
                + "client_ctime INTEGER NOT NULL DEFAULT 0,"
                + "client_mtime INTEGER NOT NULL DEFAULT 0,"
                + "owner_uk BIGINT NOT NULL DEFAULT 0,"
                + "owner_name TEXT,"
                + "operator_uk BIGINT NOT NULL DEFAULT 0,"
                + "operator_name TEXT,"
                // A page listed again replaces its entries.
                + "UNIQUE(bduss, parent_path, file_name) ON CONFLICT REPLACE)");
    }
}
