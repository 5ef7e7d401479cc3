/*
 * Builds a cursor loader for shared files. createFromShareParams queries the params' uri with its
 * projection, selection and sort order. It wraps the cursor so rows read as ShareFileWrapper and
 * starts at the params' position. A nonzero targetFileId replaces that position with the row whose
 * second column equals it. A null query result gives a null loader.
 */
package com.baidu.cloudenterprise.preview.image;

import android.content.ContentResolver;
import android.database.Cursor;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapperCursor;
import com.baidu.cloudenterprise.sharefile.model.ShareFileWrapper;

public class ShareImagePreviewLoader extends CursorImagePreviewLoader
{

    protected ShareImagePreviewLoader(FileWrapperCursor<ShareFileWrapper> filewrappercursor, int i)
    {
        super(filewrappercursor, i);
    }

    // Row index whose second column matches the id, or 0 if none does.
    private static int findPositionById(long l, Cursor cursor)
    {
        // A missing id and an empty cursor both give 0, the first row. For example, ids 5, 9 and
        // 12 with target 12 give 2.
        int i = 0;
        if (cursor.moveToFirst())
        {
            int j = 0;
            do
            {
                if (cursor.getLong(1) == l)
                {
                    return j;
                }
                j++;
            } while (cursor.moveToNext());
        }
        return i;
    }

    public static ShareImagePreviewLoader createFromShareParams(ImagePreviewParams imagepreviewparams)
    {
        ContentResolver contentresolver = BaseApplication.getInstance().getContentResolver();
        Cursor cursor = contentresolver.query(imagepreviewparams.uri, imagepreviewparams.projection, imagepreviewparams.selection, imagepreviewparams.selectionArgs, imagepreviewparams.sortOrder);
        if (cursor != null)
        {
            if (imagepreviewparams.targetFileId != 0L)
            {
                // Writes the found row back into the params, so later readers of position see the
                // target file's row.
                imagepreviewparams.position = findPositionById(imagepreviewparams.targetFileId, cursor);
            }
            return new ShareImagePreviewLoader(new FileWrapperCursor<>(cursor, ShareFileWrapper.INSTANCE), imagepreviewparams.position);
        } else
        {
            return null;
        }
    }
}
