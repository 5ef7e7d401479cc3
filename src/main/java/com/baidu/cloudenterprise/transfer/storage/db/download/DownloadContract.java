package com.baidu.cloudenterprise.transfer.storage.db.download;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

/**
 * Contract class for interacting with {@link DownloadTaskProvider}.
 */
public class DownloadContract implements BaseContract {

    /**
     * The authority for the download provider.
     */
    public static final String authority = BaseContract.DB_CONSTANT + ".download";

    /**
     * 传输模块下载操作URI,该URI没有表、列等数据库具体字段信息.
     */
    public static final Uri contentUri = Uri.parse("content://" + authority + "/transfer");
}
