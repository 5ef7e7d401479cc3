package com.baidu.cloudenterprise.kernel.storage.db.cursor;

import android.database.Cursor;

/**
 * Turns the current row of a cursor into an object.
 */
public interface ICursorCreator<T> {

    T createFromCursor(Cursor cursor);
}
