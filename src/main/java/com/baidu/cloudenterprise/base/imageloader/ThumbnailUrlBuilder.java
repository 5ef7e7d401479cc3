/*
 * Turns screen density into thumbnail pixel sizes once at construction, then builds for an fsId
 * and a ThumbnailSizeType both a thumbnail URL and the ImageSize that the loader decodes to. List
 * and grid sizes are squares of 48 dp and 96 dp; any value at or below 108 px becomes 96 px.
 * Full-screen uses the display's pixel width and height. Static helpers build file and drawable
 * URIs.
 */
package com.baidu.cloudenterprise.base.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

/**
 * This is an object used to produce thumbnail urls for fsids, used when loading/displaying.
 */
public class ThumbnailUrlBuilder {
    private DisplayMetrics displayMetrics;
    private int listThumbnailPx;
    private int gridThumbnailPx;
    private int largeThumbnailPx;

    private ImageSize listSize;
    private ImageSize gridSize;
    private ImageSize fullScreenSize;

    public ThumbnailUrlBuilder(Context appContext) {
        displayMetrics = appContext.getResources().getDisplayMetrics();

        // At density 2.0 these give 96, 192 and 288 px.
        listThumbnailPx = (int)(48 * displayMetrics.density);
        gridThumbnailPx = (int)(96 * displayMetrics.density);
        largeThumbnailPx = (int)(144 * displayMetrics.density);

        // At density 1.5 the list size of 72 becomes 96 and the grid size of 144 stays. At 1.0 the
        // grid size of 96 stays 96.
        listThumbnailPx = clampToServerLimit(listThumbnailPx);
        gridThumbnailPx = clampToServerLimit(gridThumbnailPx);
        largeThumbnailPx = clampToServerLimit(largeThumbnailPx);
    }

    public static String appendSizeParam(String uri, ThumbnailSizeType thumbSizeType) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        return uri + "&size=" + thumbSizeType;
    }

    /**
     * Returns null for a null type and for any type other than the three handled. Each ImageSize
     * is created on first request and the same object is returned afterwards.
     */
    public ImageSize getImageSize(ThumbnailSizeType thumbSizeType) {
        ImageSize imageSize = null;
        if (thumbSizeType == null) {
            return null;
        }

        if (thumbSizeType == ThumbnailSizeType.LIST_THUMBNAIL_SIZE) {
            if (listSize == null) {
                listSize = new ImageSize(listThumbnailPx, listThumbnailPx);
            }
            imageSize = listSize;
        }
        else if (thumbSizeType == ThumbnailSizeType.GRID_THUMBNAIL_SIZE) {
            if (gridSize == null) {
                gridSize = new ImageSize(gridThumbnailPx, gridThumbnailPx);
            }
            imageSize = gridSize;
        }
        else if (thumbSizeType == ThumbnailSizeType.FULL_SCREEN_THUMBNAIL_SIZE) {
            if (fullScreenSize == null) {
                fullScreenSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
            imageSize = fullScreenSize;
        }

        return imageSize;
    }

    /**
     * Builds the thumbnail url of the given fsId for the given size type.
     * 
     * @param fsId
     * @param thumbSizeType
     */
    public String buildThumbnailUrl(String fsId, ThumbnailSizeType thumbSizeType) {

        // ServerUrls.getPcsUrl() supplies the format string, filled in order with the encoded
        // fsId, the size token and the company id.
        String url = String.format(ServerUrls.getPcsUrl(),
                Uri.encode(fsId), getSizeToken(thumbSizeType), AccountManager.getInstance().getCompanyId());

        // 添加设备标识。
        return url + "&devuid=" + Uri.encode(AppInfo.extraTag);
    }

    public static String toFileUri(String filePath) {
        return filePath == null ? null : Uri.decode(Uri.fromFile(new File(filePath)).toString());
    }

    public static String drawableUri(int resourceId) {
        return resourceId == 0 ? null : "drawable://" + resourceId;
    }

    /**
     * Gives null for a null type or an unhandled one, and otherwise the width and height of that
     * type in the token format.
     */
    private String getSizeToken(ThumbnailSizeType thumbSizeType) {
        String sizeToken = null;

        if (thumbSizeType == null) {
            return null;
        }

        if (thumbSizeType == ThumbnailSizeType.LIST_THUMBNAIL_SIZE) {
            sizeToken = formatSizeToken(listThumbnailPx, listThumbnailPx);
        }
        else if (thumbSizeType == ThumbnailSizeType.GRID_THUMBNAIL_SIZE) {
            sizeToken = formatSizeToken(gridThumbnailPx, gridThumbnailPx);
        }
        else if (thumbSizeType == ThumbnailSizeType.FULL_SCREEN_THUMBNAIL_SIZE) {
            sizeToken = formatSizeToken(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        return sizeToken;
    }

    private String formatSizeToken(int width, int height) {
        // For example 192 and 192 give "c192_u192".
        return "c" + width + "_u" + height;
    }

    private int clampToServerLimit(int sizePx) {
        // Sizes up to 108 px fall back to 96 px.
        return sizePx > 108 ? sizePx : 96;
    }

}
