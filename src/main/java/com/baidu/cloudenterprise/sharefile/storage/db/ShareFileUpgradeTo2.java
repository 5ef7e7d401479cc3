/*
 * Database upgrade step that adds an INTEGER is_collect column to the share_files and
 * share_file_directories tables. Each ALTER TABLE runs on its own, and an SQLiteException (for
 * example, when the column already exists) is caught, so the second table is still altered if the
 * first statement fails.
 */
package com.baidu.cloudenterprise.sharefile.storage.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.baidu.cloudenterprise.kernel.storage.db.IVersion;

class ShareFileUpgradeTo2 implements IVersion {
    
    @Override
    public void upgrade(SQLiteDatabase db) {
        addColumn(db, "share_files", "is_collect", "INTEGER");
        addColumn(db, "share_file_directories", "is_collect", "INTEGER");
    }
    
    private void addColumn(SQLiteDatabase db, String table, String newColumn, String columnType) {
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + newColumn + " " + columnType;
        execSql(db, sql);
    }
    
    private void execSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch(SQLiteException e) {
            e.toString();
        }
    }

}
