/*
 * Defines an upgrade step run on a SQLiteDatabase, as IUpgradable returns per version number.
 */
package com.baidu.cloudenterprise.kernel.storage.db;

import android.database.sqlite.SQLiteDatabase;

public interface IVersion {

    // Upgrades version.
    void upgrade(final SQLiteDatabase db);
}
