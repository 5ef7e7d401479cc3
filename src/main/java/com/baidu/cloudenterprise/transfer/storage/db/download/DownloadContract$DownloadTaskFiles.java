package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 下载任务文件列表.
 */
public class DownloadContract$DownloadTaskFiles implements BaseColumns, DownloadContract$DownloadTaskFilesColumns {

    /**
     * Path is "transfer/downloadtasks/finished/files". It cannot match "finished/#" because "#"
     * accepts only digits.
     */
    private static final Uri contentUri = DownloadContract$DownloadTasks.tasksUri.buildUpon()
            .appendPath("finished")
            .appendPath("files")
            .build();


    /**
     * Without this "bduss" parameter every provider operation on the URI is refused.
     */
    public static Uri getUriForBduss(String userName) {
        return contentUri.buildUpon().appendQueryParameter("bduss",Uri.encode(userName)).build();
    }


}
