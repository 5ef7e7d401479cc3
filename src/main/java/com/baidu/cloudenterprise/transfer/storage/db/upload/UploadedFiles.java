/*
 * Supplies the uploadedfiles URI, a sibling of uploadtasks under /transfer, which the provider
 * maps straight to the uploaded_files table.
 */
package com.baidu.cloudenterprise.transfer.storage.db.upload;

import android.net.Uri;

public class UploadedFiles extends UploadTaskContract.UploadTasks {
    public static final Uri uploadedFilesUri = UploadTaskContract.contentUri.buildUpon().appendPath("uploadedfiles").build();

    public static Uri getUploadedFilesUri(String bduss) {
        return uploadedFilesUri.buildUpon()
                .appendQueryParameter("bduss", bduss)
                .build();
    }
}
