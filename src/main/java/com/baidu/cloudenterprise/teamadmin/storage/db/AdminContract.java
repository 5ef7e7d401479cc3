package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;
import com.baidu.cloudenterprise.kernel.AppInfo;

public class AdminContract implements BaseContract {

    /**
     * The authority is the app package name plus ".teamadmin".
     */
    public static final String AUTHORITY = AppInfo.packageName + ".teamadmin";
    static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY).buildUpon().build();

    public static String getBduss(Uri uri) {
        // Returns null when absent; the provider then rejects the URI.
        return uri.getQueryParameter("bduss");
    }

}
