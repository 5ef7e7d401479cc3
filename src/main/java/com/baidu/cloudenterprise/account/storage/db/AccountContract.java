package com.baidu.cloudenterprise.account.storage.db;

import android.net.Uri;

import com.baidu.cloudenterprise.kernel.AppInfo;

/**
 * 文件名: AccountContract
 */
public class AccountContract {

    /**
     * Both the UriMatcher routes in AccountProvider and every Uri helper are built on this
     * authority.
     */
    public static final String AUTHORITY = AppInfo.packageName + ".account";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
