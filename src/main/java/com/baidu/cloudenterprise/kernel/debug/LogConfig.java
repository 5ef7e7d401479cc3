/*
 * Keeps logging switched off, since isEnabled always returns false. With logLevel at 32, every
 * logAtLevel flag from 0 to 16 comes out false.
 */
package com.baidu.cloudenterprise.kernel.debug;

import com.baidu.cloudenterprise.kernel.AppInfo;

public class LogConfig {

    public static boolean isEnabled() {
        return false;
    }

    private static int logLevel = 1 << 5;
    private static int logLimit = 1 << 5;
    private static boolean logAtLevel0 = logLevel <= 0;
    private static boolean logAtLevel2 = logLevel <= (1 << 1);
    private static boolean logAtLevel4 = logLevel <= (1 << 2);
    private static boolean logAtLevel8 = logLevel <= (1 << 3);
    private static boolean logAtLevel16 = logLevel <= (1 << 4);
    /**
     * Reads AppInfo.packageName once, when this class loads.
     */
    private static final String packageNameRef = AppInfo.packageName;

    static boolean flag = false;

}
