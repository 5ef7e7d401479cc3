package com.baidu.cloudenterprise.sharefile.storage.db;

import android.net.Uri;

/**
 * URI of the shared-file search results. An insert honours a CONFLICT query parameter (an
 * SQLiteDatabase.CONFLICT_* code), as in the cloud-file provider.
 */
public class SearchUris {

    private static final Uri SEARCH_URI = ShareFileContract.CONTENT_URI.buildUpon().appendPath("search").build();

    public static Uri searchUri(String bduss) {
        return SEARCH_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
    }
}
