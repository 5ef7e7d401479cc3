package com.baidu.cloudenterprise.kernel.storage.db.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor that hands out its current row as an object made by its {@link ICursorCreator}.
 */
public class ObjectCursor<T> extends CursorWrapper {

    private final ICursorCreator<T> cursorCreator;

    public ObjectCursor(Cursor cursor, ICursorCreator<T> cursorCreator) {
        super(cursor);
        this.cursorCreator = cursorCreator;
    }

    /**
     * Reads the row the cursor is on; the position is not moved.
     */
    public T createObject() {
        return cursorCreator.createFromCursor(this);
    }
}
