/*
 * Helpers for share content: buildShareIcon overlays the share logo on the file type's icon and
 * falls back to a default logo, decodeResourceBitmap loads a drawable, and two helpers shorten
 * names by keeping their start and end around "...".
 */
package com.baidu.cloudenterprise.share;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.image.BitmapUtil;
import com.baidu.cloudenterprise.kernel.util.StringUtil;

public class ShareUtils {

    public static Bitmap buildShareIcon(String fileName, boolean isFolder) {
        FileType fileType = FileType.getFileType(fileName, isFolder);

        Bitmap logo = BitmapFactory.decodeResource(CloudApplication.getContext().getResources(),
                R.drawable.share_white_icon);

        Bitmap bottom = BitmapFactory.decodeResource(CloudApplication.getContext().getResources(),
                fileType.iconResId);
        // 120 is passed as both logo dimensions, and as the type icon size when that icon fails to
        // decode, though compositing is skipped in that case.
        int logoSize = 120;
        int bottomWidth = null == bottom ? logoSize : bottom.getWidth();
        int bottomHeight = null == bottom ? logoSize : bottom.getHeight();

        Bitmap composite = null;
        if (logo != null && bottom != null) {
            composite = BitmapUtil.compositeBitmap(bottom, bottomWidth, bottomHeight,
                    logo, logoSize, logoSize);
        }
        // If either decode or compositing yielded null, the default share logo is returned
        // instead; that may itself be null if its own decode fails.
        composite = composite != null ? composite : decodeResourceBitmap(
                R.drawable.share_default_logo);
        return composite;
    }

    public static Bitmap decodeResourceBitmap(int resID) {
        Resources res = CloudApplication.getContext().getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, resID);
        return bm;
    }

    /**
     * Keeps maxSize/2 characters from each end around "...": a 20-character name with maxSize 10
     * keeps 5 and 5, giving 13 characters; an odd maxSize of 9 keeps 4 and 4. A null fileName
     * throws.
     */
    public static String truncateName(String fileName, int maxSize) {
        int nameSize = fileName.length();
        if (nameSize <= maxSize) {
            return fileName;
        }

        String newName = fileName.substring(0, maxSize / 2) + "..." + fileName.substring(nameSize
                - maxSize / 2, nameSize);
        String logMsg = "newName " + newName;
        return newName;
    }

    public static String ellipsizeByWidth(String name, int maxWidth) {
        int width = StringUtil.getDisplayWidth(name);
        // Width comes from StringUtil.getDisplayWidth, so a name exactly as wide as maxWidth is
        // also shortened, to half the width from each end plus "...".
        if (width >= maxWidth) {
            return StringUtil.truncateToWidth(name, maxWidth / 2) + "..."
                    + StringUtil.truncateToWidthFromEnd(name, maxWidth / 2);
        }
        return name;
    }
}
