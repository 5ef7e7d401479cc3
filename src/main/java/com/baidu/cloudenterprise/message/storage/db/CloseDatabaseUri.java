/*
 * Message-authority URI with the path close_database, which MessageDbOperations.closeDatabase
 * updates and MessageProvider recognises.
 */
package com.baidu.cloudenterprise.message.storage.db;

import android.net.Uri;

/**
 * @category 关闭数据库的消息
 */
public class CloseDatabaseUri {
    public static final Uri CLOSE_DATABASE_URI =
            MessageContract.CONTENT_URI.buildUpon().appendPath("close_database").build();
}
