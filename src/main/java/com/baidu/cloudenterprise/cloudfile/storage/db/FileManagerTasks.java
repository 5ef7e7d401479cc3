/*
 * Holds the file_manager_tasks uri and public, non-final labels fail, newcopy, overwrite and skip.
 * Codes 0, 1 and 2 go with the first three labels, and skip has no code.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 文件管理器的任务操作表
 * <p/>
 */
public class FileManagerTasks implements BaseColumns {

    private static final Uri TASKS_URI = CloudFileContract.CONTENT_URI.buildUpon().appendPath("file_manager_tasks").build();

    public static String FAIL = "fail";
    public static String NEWCOPY = "newcopy";
    public static String OVERWRITE = "overwrite";
    public static String SKIP = "skip";
    public static int FAIL_CODE = 0;
    public static int NEWCOPY_CODE = 1;
    public static int OVERWRITE_CODE = 2;
}
