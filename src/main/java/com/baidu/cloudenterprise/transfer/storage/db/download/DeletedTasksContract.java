/*
 * Builds the deleted download tasks URI, optionally scoped to an account; the provider reads,
 * updates and deletes deleted_download_tasks through it.
 */
package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.net.Uri;

/**
 * Contract class for deleted tasks.
 */
public class DeletedTasksContract {

    public static final Uri deletedUri = DownloadContract.DownloadTasks.tasksUri.buildUpon()
            .appendPath("deleted").build();

    public static Uri getUriForBduss(String bduss) {
        return deletedUri.buildUpon().appendQueryParameter("bduss", bduss).build();
    }
}
