/*
 * Builds the file_manager_failed_list uri, matched as code 3302, with the account as its bduss
 * parameter. doInsert returns this uri after a failed-list insert.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class FailedListUris implements BaseColumns {

    private static final Uri FAILED_LIST_URI = CloudFileContract.CONTENT_URI.buildUpon().appendPath("file_manager_failed_list").build();

    /**
     * The account value is encoded once, by appendQueryParameter.
     */
    public static Uri buildFailedListUri(String bduss) {
        return FAILED_LIST_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
    }
}
