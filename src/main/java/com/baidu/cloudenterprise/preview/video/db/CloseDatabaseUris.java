/*
 * Provides the video provider URI ending in close_database, which asks the provider to close its
 * database.
 */
package com.baidu.cloudenterprise.preview.video.db;

import android.net.Uri;

/**
 * 关闭数据库的 Uri
 */
public class CloseDatabaseUris {
    public static final Uri uri = VideoContract
            .contentUri.buildUpon().appendPath("close_database").build();

}
