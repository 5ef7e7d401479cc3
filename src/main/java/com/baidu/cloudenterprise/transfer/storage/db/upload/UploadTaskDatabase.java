/*
 * Creates the SQLite schema behind the upload task provider: a task table, a table of already
 * uploaded files, and three views that split tasks by state code. The file name is built from the
 * current account's stoken and company id, so each account and company pair gets its own database.
 * The schema version is fixed at 1 and getUpgradable supplies no upgrade logic.
 */
package com.baidu.cloudenterprise.transfer.storage.db.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;
import com.baidu.cloudenterprise.transfer.storage.db.SqlTimeExpressions;

public class UploadTaskDatabase extends BaseDatabaseHelper {

    private final SqlTimeExpressions timeStamp = new SqlTimeExpressions();

    public UploadTaskDatabase(Context context) {
        // The name is resolved once, when the helper is constructed, so a later account switch
        // needs a new helper to reach the other file.
        super(context, getDbName(), null, 1);
    }

    /**
     * Example: stoken s1 and company 42 give upload_s1_42.db; String.format writes a null value as
     * the text null.
     */
    private static String getDbName() {
        return String.format("upload_%s_%s.db",
                AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId()
        );
    }

    @Override
    protected IUpgradable getUpgradable() {
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createUploadTables(db);
        createViews(db);
    }

    private void createUploadTables(SQLiteDatabase db) {
        // date and upload_batch default to the SqlTimeExpressions.getTimestampMillisSql
        // expression, so a row inserted without them gets its insert time; offset_size, rate,
        // priority and extra_info_num start at 0 and is_visible at 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS upload_tasks(_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER NOT NULL,local_url TEXT NOT NULL,remote_url TEXT NOT NULL,owner_uk BIGINT NOT NULL,upload_id TEXT,upload_sign TEXT,size INTEGER,state INTEGER NOT NULL,offset_size INTEGER NOT NULL DEFAULT 0,date  BIGINT NOT NULL DEFAULT " + timeStamp.getTimestampMillisSql() + ",upload_batch  BIGINT NOT NULL DEFAULT " + timeStamp.getTimestampMillisSql() + ",extra_info_num INTEGER NOT NULL DEFAULT 0,priority INTEGER NOT NULL DEFAULT 0,is_visible BOOLEAN NOT NULL DEFAULT 1,transmitter_type TEXT NOT NULL DEFAULT upload,need_override INTEGER,rate BIGINT NOT NULL DEFAULT 0)");
        // UNIQUE(local_url) makes a second row for the same local path fail; SQLiteDatabase.insert
        // then returns -1 instead of throwing.
        db.execSQL("CREATE TABLE IF NOT EXISTS uploaded_files(_id INTEGER PRIMARY KEY AUTOINCREMENT,local_url TEXT NOT NULL,remote_url TEXT NOT NULL,size INTEGER,date  BIGINT NOT NULL DEFAULT " + timeStamp.getTimestampMillisSql() + ", UNIQUE(local_url))");
    }

    private void createViews(SQLiteDatabase db) {
        // States 100, 104 and 105 count as processing, 110 as finished and 106 as failed; the
        // provider's notifyUpdate uses the same codes to pick which list URIs to notify, so both
        // must change together.
        db.execSQL("CREATE VIEW IF NOT EXISTS v_uploadload_processing_tasks AS SELECT _id,state,offset_size,size,priority,date,upload_batch,need_override,local_url,rate FROM upload_tasks WHERE state=100 OR state=104 OR state=105");
        db.execSQL("CREATE VIEW IF NOT EXISTS v_upload_finished_tasks AS SELECT _id,local_url,upload_batch,size,date,remote_url FROM upload_tasks WHERE state=110");
        db.execSQL("CREATE VIEW IF NOT EXISTS v_upload_failed_tasks AS SELECT _id,extra_info_num,upload_batch,local_url,remote_url,need_override,type FROM upload_tasks WHERE state=106");
    }
}
