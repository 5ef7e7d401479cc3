/*
 * Feeds the preview list from a content-provider query, turning each reached row into a
 * FileWrapper and keeping only image rows that are not directories. createFromParams runs the
 * query and, when targetFileId is set, replaces the start position with the matching row. It then
 * wraps the cursor, and the base class drives loadItem over row indexes. cancel closes the cursor,
 * after which loadItem adds nothing and returns the count unchanged.
 */
package com.baidu.cloudenterprise.preview.image;

import android.database.Cursor;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.storage.db.cursor.ObjectCursor;

public class CursorImagePreviewLoader extends ImagePreviewLoaderBase {
    protected ObjectCursor<FileWrapper> cursor;
    protected CursorImagePreviewLoader(ObjectCursor<FileWrapper> cursor, int initialPosition) {
        super(initialPosition);
        this.cursor = cursor;
    }

    @Override
    public void cancel() {
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cancelled = true;
    }

    @Override
    protected int getTotalCount() {
        // With no cursor this is 0, which computeInitialPosition turns into -1.
        return cursor != null ? cursor.getCount() : 0;
    }
    @Override
    protected int loadItem(int index, int r, boolean forward) {
        // A closed cursor or an unreachable row leaves r unchanged, so the caller's loop simply
        // moves to the next index.
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(index)) {
            FileWrapper wrapper = cursor.createObject();
            if (!wrapper.isImage() || wrapper.isDirectory()) {
                return r;
            }
            // Forward and backward loads run on separate threads and both add to beans, hence the
            // lock.
            synchronized (beans) {
                // Forward loads walk indexes downward, so each bean goes to the front and the list
                // stays in cursor order.
                if (forward) {
                    beans.add(0, new ImagePreviewBean(wrapper));
                } else {
                    beans.add(new ImagePreviewBean(wrapper));
                }
                r += 1;
            }
        }
        return r;
    }

    public static CursorImagePreviewLoader createFromParams(ImagePreviewParams params) {
        Cursor c =
                BaseApplication.getInstance().getContentResolver().query(params.uri, params.projection, params.selection,
                        params.selectionArgs, params.sortOrder);
        CursorImagePreviewLoader loader = null;
        // A null query result gives a null loader.
        if (c != null) {
            // A targetFileId of 0 keeps the position already in params.
            if (params.targetFileId != 0) {
                params.position = findPositionById(params.targetFileId, c);
            }
            loader =
                    new CursorImagePreviewLoader(new ObjectCursor<FileWrapper>(c, FileWrapper.EMPTY), params.position);
        }
        return loader;
    }

    /**
     * Scans from the first row, comparing column 1 of each row with id. It returns the zero-based
     * index of the first match, or 0 when the cursor is empty or nothing matches. The cursor is
     * left wherever the scan stopped.
     */
    private static int findPositionById(long id, Cursor cursor) {
        int position = 0;
        if (cursor.moveToFirst()) {
            while (true) {
                final long idInCursor = cursor.getLong(1);
                if (idInCursor == id) {
                    return position;
                }
                position++;
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }

        return 0;
    }
}
