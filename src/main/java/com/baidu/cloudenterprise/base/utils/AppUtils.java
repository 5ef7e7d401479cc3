/*
 * Static helpers that read the app's own version name and decide, through the ActivityManager,
 * whether the app is visible and which activity class is on top. getTopActivityName uses
 * isAppInForeground as a gate before it queries the running task list. Both get the system service
 * from the application context held by BaseApplication. A static table also maps browser and
 * file-manager package names to activity class names.
 */
package com.baidu.cloudenterprise.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.kernel.AppInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Maps package name to activity class name. LinkedHashMap keeps the entries in the order the
     * static block inserts them, and a later put with the same key would replace the earlier
     * value.
     */
    private static Map<String, String> browserActivities = new LinkedHashMap<String, String>();

    static {
        // baidu browser
        browserActivities.put("com.baidu.browser.apps",
                "com.baidu.browser.framework.BdBrowserActivity");

        // uc browser
        browserActivities.put("com.UCMobile", "com.UCMobile.main.UCMobile");

        // uc browser hd
        browserActivities.put("com.uc.browser.hd",
                "com.ucweb.activity.MainActivity");

        // opera browser
        browserActivities.put("com.opera.browser", "com.opera.Opera");
        browserActivities.put("com.opera.browser.beta", "com.opera.Opera");

        // opera mini
        browserActivities.put("com.opera.mini.android",
                "com.opera.mini.android.Browser");
        // Keys differ but values may repeat: these two packages point at the same activity class.
        browserActivities.put("com.oupeng.mini.android",
                "com.opera.mini.android.Browser");
        browserActivities.put("com.oupeng.mobile",
                "com.oupeng.mobile.OupengActivity");

        // android browser
        browserActivities.put("com.google.android.browser",
                "com.android.browser.BrowserActivity");
        browserActivities.put("com.android.browser",
                "com.android.browser.BrowserActivity");

        // chrome browser
        browserActivities.put("com.android.chrome",
                "com.google.android.apps.chrome.Main");

        // dolphin browser
        browserActivities.put("com.dolphin.browser.cn",
                "mobi.mgeek.TunnyBrowser.BrowserActivity");

        // firefox browser
        browserActivities.put("org.mozilla.firefox", "org.mozilla.firefox.App");

        // es file explorer
        browserActivities
                .put("com.estrongs.android.pop",
                        "com.estrongs.android.pop.app.BrowserDownloaderActivity");
    }
    
    /**
     * Reads the version of the calling context's own package, and returns the empty string when it
     * cannot be read.
     */
    public static String getAppVersion(Context mContext) {
        return getVersionName(mContext, mContext.getPackageName());
    }

    private static String getVersionName(Context mContext, String packageName){
        String versionName = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
            // The version text is cut at the earlier of a '-' or a NUL character, so 3.2.1-beta
            // gives 3.2.1.
            int index1 = pi.versionName.indexOf('-');
            int index2 = pi.versionName.indexOf((char) 0);

            if(index1 != -1){
                if(index2 != -1){
                    // When both markers occur the smaller index wins; with '-' at 5 and NUL at 8
                    // the result is the first five characters.
                    if(index1 < index2){
                        versionName = pi.versionName.substring(0, index1);
                    } else {
                        versionName = pi.versionName.substring(0, index2);
                    }
                } else {
                    versionName = pi.versionName.substring(0, index1);
                }
            } else {
                versionName = pi.versionName;
            }

        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
        }

        // A missing package, or a null versionName failing in indexOf, ends here with the empty
        // string still set.
        return versionName;
    }
    
    /**
     * return true if app is visible.
     */
    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Lollipop and later check the importance of this process; older releases compare the top
        // task's package with the app package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Android 5.0 the importance of this app's own process decides visibility.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                // Only the entry whose pid matches this process counts; other processes in the
                // list are ignored.
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
            // A null process list or no entry with a matching pid both mean not visible.
            return false;
        }
        // Before Android 5.0 the top task of all running tasks decides.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        if (task != null && task.size() > 0) {
            // Compares against AppInfo.packageName, not the context's package name.
            return AppInfo.packageName.equals(task.get(0).topActivity.getPackageName());
        }
        return false;
    }

    /**
     * Returns null when the app is not in the foreground or no running task is reported.
     */
    public static String getTopActivityName() {
        // The gate means the task list is read only while the app is visible. On Lollipop and
        // later the visibility verdict comes from process importance, while the name still comes
        // from the task list.
        if (!isAppInForeground()) {
            return null;
        }
        ActivityManager am = (ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            // Returns the fully qualified class name of the top activity, not its package.
            return tasks.get(0).topActivity.getClassName();
        }
        return null;
    }
}
