/*
 * Exposes the close_database uri, which CloudFileProvider.isCloseDatabaseUri recognizes as code
 * 100.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;

public class DatabaseCloseUris {

    public static final Uri CLOSE_DATABASE_URI = CloudFileContract.CONTENT_URI.buildUpon().appendPath("close_database").build();
}
