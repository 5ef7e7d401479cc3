/*
 * Loads previews of local images from a content provider. The constructor runs the query at once
 * with the params' uri, projection and sort order. loadItem then turns each requested row into a
 * path-based ImagePreviewBean. Column 0 of the projection must hold the file path and column 1 the
 * flag that formatFileName reads.
 */
package com.baidu.cloudenterprise.preview.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.transfer.util.FileNameUtil;

public class LocalCursorImagePreviewLoader extends ImagePreviewLoaderBase
{

    public LocalCursorImagePreviewLoader(ImagePreviewParams imagepreviewparams)
    {
        super(imagepreviewparams.position);
        uri = imagepreviewparams.uri;
        ContentResolver contentresolver = BaseApplication.getInstance().getContentResolver();
        // The query has no selection, so every row under the uri is a candidate. A null cursor
        // gives a count of 0 and makes every loadItem call a no-op.
        cursor = contentresolver.query(uri, imagepreviewparams.projection, null, null, imagepreviewparams.sortOrder);
    }

    /**
     * When the flag is "1" and the name starts with a dot, every dot is removed, not only the
     * leading one, so ".a.jpg" becomes "ajpg".
     */
    private String formatFileName(String s, String s1)
    {
        String s2 = FileNameUtil.getFileName(s);
        if ("1".equals(s1) && s2.startsWith("."))
        {
            s2 = s2.replace(".", "");
        }
        return s2;
    }

    @Override
    public void cancel()
    {
        super.cancel();
        // Locking on the class object makes closes by all instances of this loader run one at a
        // time.
        synchronized (LocalCursorImagePreviewLoader.class)
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    @Override
    public int getTotalCount()
    {
        int i = 0;
        if (cursor != null)
        {
            i = cursor.getCount();
        }
        return i;
    }

    // Adds the image at the cursor position and returns the updated count.
    @Override
    protected int loadItem(int i, int j, boolean flag)
    {
        // moveToPosition returns false for a position outside the rows, and then j comes back
        // unchanged.
        if (cursor != null && cursor.moveToPosition(i))
        {
            String s = cursor.getString(0);
            String s1 = cursor.getString(1);
            // Rows that are not images are skipped and do not raise the count.
            if (FileType.isImage(s))
            {
                synchronized (beans)
                {
                    // With flag set the bean goes to the front of beans, and otherwise to the end.
                    // beans is locked while it is being changed.
                    if (flag)
                    {
                        beans.add(0, new ImagePreviewBean(formatFileName(s, s1), s));
                    } else
                    {
                        beans.add(new ImagePreviewBean(formatFileName(s, s1), s));
                    }
                    j++;
                }
            }
        }
        return j;
    }

    private Cursor cursor;
    private final Uri uri;
}
