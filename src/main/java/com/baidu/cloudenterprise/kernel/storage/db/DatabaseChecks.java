package com.baidu.cloudenterprise.kernel.storage.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Checks made before a bulk insert written as one multi-row INSERT statement.
 */
public final class DatabaseChecks {

    /**
     * SQLite accepts several rows in one VALUES clause from this version on.
     */
    private static final int[] MULTI_ROW_VALUES_VERSION = {3, 7, 11};

    private DatabaseChecks() {
    }

    /**
     * True when db is open and its SQLite library takes a multi-row VALUES clause.
     */
    public static boolean isAvailable(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return false;
        }
        final String version;
        try {
            version = DatabaseUtils.stringForQuery(db, "SELECT sqlite_version()", null);
        } catch (SQLiteException e) {
            return false;
        }
        return compareVersion(version, MULTI_ROW_VALUES_VERSION) >= 0;
    }

    /**
     * Compares a dotted version such as "3.8.6" part by part; a missing or non-numeric part
     * counts as 0.
     */
    private static int compareVersion(String version, int[] other) {
        final String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < other.length; i++) {
            int part = 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    part = 0;
                }
            }
            if (part != other[i]) {
                return part < other[i] ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * True for null or for values holding no column.
     */
    public static boolean isEmpty(ContentValues values) {
        return values == null || values.size() == 0;
    }
}
