/*
 * Adapts a raw database Cursor into an ObjectCursor of FileWrapper, where the supplied
 * ICursorCreator turns each row into an object.
 */
package com.baidu.cloudenterprise.cloudfile.model;

import android.database.Cursor;

import com.baidu.cloudenterprise.kernel.storage.db.cursor.ICursorCreator;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;

public class FileWrapperCursor<M extends FileWrapper> extends ObjectCursor<FileWrapper>{

    public FileWrapperCursor(Cursor cursor, ICursorCreator<FileWrapper> cursorCreator){
        super(cursor, cursorCreator);
    }
}
