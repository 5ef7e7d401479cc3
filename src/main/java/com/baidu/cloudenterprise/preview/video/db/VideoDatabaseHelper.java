/*
 * Opens a per-account SQLite database at version 1 holding one table of saved video positions,
 * created on first open; no upgrade steps are supplied.
 */
package com.baidu.cloudenterprise.preview.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.transfer.storage.db.SqlTimeExpressions;

public class VideoDatabaseHelper extends BaseDatabaseHelper {

    private final SqlTimeExpressions transferDatabase = new SqlTimeExpressions();

    public VideoDatabaseHelper(Context context) {
        super(context, buildDatabaseName(), null, 1);
    }

    private static String buildDatabaseName() {
        // The name embeds the account's stoken and company id, as in
        // video_<stoken>_<companyId>.db, so each account and company pair gets its own file.
        return String.format("video_%s_%s.db", AccountManager.getInstance()
                .getStoken(), AccountManager.getInstance().getCompanyId());
    }

    @Override
    protected IUpgradable getUpgradable() {
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * video_md5 is unique with ON CONFLICT REPLACE, so writing a second row with the same md5
     * deletes the old row and keeps the new one.
     */
    private void createTables(SQLiteDatabase db) {
        // create table
        db.execSQL("CREATE TABLE video_recorder_fileinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,video_name TEXT NOT NULL,video_position INTEGER NOT NULL,video_md5 TEXT NOT NULL, UNIQUE(video_md5) ON CONFLICT REPLACE)");
    }
}
