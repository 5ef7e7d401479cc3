/*
 * Holds the close_database content URI, the one isCloseDatabaseUri returns true for.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

public class CloseDatabase {

    public static final Uri closeDatabaseUri;

    static {
        closeDatabaseUri = AdminContract.BASE_URI.buildUpon().appendPath("close_database").build();
    }
}
