/*
 * Exposes the app's package name as a shared database constant.
 */
package com.baidu.cloudenterprise.base.storge.db;

import com.baidu.cloudenterprise.kernel.AppInfo;

public interface BaseContract {
    
    /**
     * App package
     */
    String DB_CONSTANT = AppInfo.packageName;
    
}
