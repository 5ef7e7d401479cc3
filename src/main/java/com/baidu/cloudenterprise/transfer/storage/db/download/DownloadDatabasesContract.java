/*
 * Builds the databases URI for one account. The provider maps it to no table, so inserts and
 * queries through it return null, and updates and deletes return -1.
 */
package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.net.Uri;

/**
 * 下载模块数据库相关URI(该URI没有表、列等具体数据库信息)
 */
public class DownloadDatabasesContract {

    /**
     * Path "transfer/databases" matches databasesCode, which isCloseDatabaseUri checks.
     */
    private static final Uri databasesUri = DownloadContract.contentUri.buildUpon()
            .appendPath("databases").build();

    public static Uri getUriForBduss(String bduss) {
        return databasesUri.buildUpon().appendQueryParameter("bduss", bduss).build();
    }

}
