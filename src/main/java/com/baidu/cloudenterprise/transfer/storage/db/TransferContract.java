/*
 * Defines the transfer module's base content URI and reads the account key, carried in the bduss
 * query parameter, back out of a URI. TasksColumns is an empty marker that task column classes
 * implement.
 */
package com.baidu.cloudenterprise.transfer.storage.db;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

/**
 * 控制整个传输模块的数据库访问uri
 */
public class TransferContract implements BaseContract {

    /**
     * 传输模块数据库操作URI,该URI没有表、列等数据库具体字段信息.
     */
    public static final Uri contentUri = Uri.parse("content://" + BaseContract.DB_CONSTANT + "/transfer");

    /**
     * 根据返回的数据库操作uri判断, 是对哪个用户的帐号数据进行操作.
     *
     * @param contentUri 操作该数据库时使用的uri
     * @return 返回用户帐号
     */
    public static String getBduss(Uri contentUri) {
        return contentUri.getQueryParameter("bduss");
    }

    /**
     * 传输模块任务表--列.
     */
    public interface TasksColumns {
    }
}
