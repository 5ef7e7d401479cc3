package com.baidu.cloudenterprise.sharefile.storage.db;

import android.net.Uri;

/**
 * An update on this URI closes the shared-file database; the next access opens the one of the
 * account then signed in.
 */
public class CloseDatabaseUris {

    public static final Uri CLOSE_DATABASE_URI = ShareFileContract.CONTENT_URI.buildUpon()
            .appendPath("close_database").build();
}
