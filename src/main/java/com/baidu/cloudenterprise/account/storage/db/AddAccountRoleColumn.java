/*
 * Upgrade step for version 2 that adds a nullable INTEGER account_role column to user_info with
 * ALTER TABLE. Any SQLiteException is swallowed, so running the step on a table that already has
 * the column does not fail the upgrade.
 */
package com.baidu.cloudenterprise.account.storage.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.baidu.cloudenterprise.kernel.storage.db.IVersion;

class AddAccountRoleColumn implements IVersion {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // add account_role column to user_info
        alterTableAddColumn(db, "user_info", "account_role", "INTEGER");
    }

    private void alterTableAddColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        final String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName
                + " " + columnType;
        executeIgnoringErrors(db, sql);
    }

    private void executeIgnoringErrors(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            e.toString();
        }
    }
}
