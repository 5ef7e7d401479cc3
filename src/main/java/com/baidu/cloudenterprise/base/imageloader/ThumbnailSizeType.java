package com.baidu.cloudenterprise.base.imageloader;

/**
 * Size type for thumbnail images.
 */
public enum ThumbnailSizeType {
    /**
     * Reordering the constants changes their ordinal() values.
     */
    LIST_THUMBNAIL_SIZE,
    GRID_THUMBNAIL_SIZE,
    FULL_SCREEN_THUMBNAIL_SIZE,
}
