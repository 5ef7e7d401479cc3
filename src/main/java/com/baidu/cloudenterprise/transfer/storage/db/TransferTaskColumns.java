/*
 * Base class for transfer task columns that also reads the is_delete_file flag from a provider
 * URI.
 */
package com.baidu.cloudenterprise.transfer.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 用于描述传输任务数据.
 */
public class TransferTaskColumns implements BaseColumns, TransferContract.TasksColumns {

    /**
     * 根据返回的传输模块数据库操作uri判断, 在删除任务时是否同时删除本地文件.
     *
     * @param contentUri 操作该数据库时使用的uri
     * @return 是否删除本地文件
     */
    public static boolean isDeleteFile(Uri contentUri) {
        String isDeleteFile = contentUri.getQueryParameter("is_delete_file");
        // Only the exact text "1" counts as true; "true", "0" or a missing parameter all give
        // false.
        return String.valueOf(1).equals(isDeleteFile);
    }
}
