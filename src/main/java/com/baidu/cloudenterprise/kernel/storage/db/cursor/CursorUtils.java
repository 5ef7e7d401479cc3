package com.baidu.cloudenterprise.kernel.storage.db.cursor;

import android.database.Cursor;

/**
 * Null-safe cursor helpers.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * True when the cursor has at least one row; it is then left on row 0, so callers can read
     * the first row right away.
     */
    public static boolean hasRows(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }

    /**
     * Closes the cursor if there is one, ignoring any failure.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
