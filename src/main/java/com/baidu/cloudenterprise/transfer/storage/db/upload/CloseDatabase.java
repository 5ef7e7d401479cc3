/*
 * Defines the URI whose path, transfer/close_database, the upload task provider matches as a
 * request to close its database.
 */
package com.baidu.cloudenterprise.transfer.storage.db.upload;

import android.net.Uri;

public class CloseDatabase {
    public static final Uri closeDatabaseUri = UploadTaskContract.contentUri.buildUpon().appendPath("close_database").build();
}
