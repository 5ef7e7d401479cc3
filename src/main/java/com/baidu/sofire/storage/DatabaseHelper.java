/*
 * SQLiteOpenHelper configured by a DbConfig that supplies the database name, version and SQL. A
 * new database runs createSql and then extraSql. An upgrade replays extraSql when it crosses
 * version 2, and adds a pr column defaulting to -1 when it crosses version 3. Each statement's
 * failure is sent to ErrorReporter and does not stop the next step.
 */
package com.baidu.sofire.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.sofire.Logger;
import com.baidu.sofire.crypto.ErrorReporter;

final class DatabaseHelper extends SQLiteOpenHelper {

    final DbConfig config;

    public DatabaseHelper(DbConfig config, Context context) {
        super(context, config.databaseName, null, config.version);
        this.config = config;
        Logger.log("DatabaseHelper version=" + config.version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Separate try blocks let extraSql still run when createSql fails.
        try {
            db.execSQL(this.config.createSql);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
        try {
            db.execSQL(this.config.extraSql);
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        /* 1 -> 2 */
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                db.execSQL(this.config.extraSql);
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
        }
        /* 2 -> 3 */
        if (oldVersion < 3 && newVersion >= 3) {
            // If the ALTER throws, setTransactionSuccessful is skipped, so endTransaction rolls
            // the transaction back; the error is only reported.
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + DbConfig.tableName + " ADD COLUMN pr INTEGER  DEFAULT -1");
                db.setTransactionSuccessful();
            } catch (Throwable t) {
                ErrorReporter.report(t);
            } finally {
                db.endTransaction();
            }
        }
    }
}
