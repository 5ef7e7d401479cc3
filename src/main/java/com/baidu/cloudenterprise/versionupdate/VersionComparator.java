package com.baidu.cloudenterprise.versionupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.utils.AppUtils;

/**
 * Tells whether a version the server offers is newer than the running app. Version names compare
 * part by part as numbers ("1.10" is newer than "1.9"; a missing or non-numeric part counts as 0);
 * equal names fall back to the version codes.
 */
public class VersionComparator {

    public static boolean isNewVersion(String version, int versionCode) {
        Context context = BaseApplication.getContext();
        int byName = compare(version, AppUtils.getAppVersion(context));
        if (byName != 0) {
            return byName > 0;
        }
        return versionCode > installedVersionCode(context);
    }

    /** Negative, zero or positive as version a is older than, equal to or newer than b. */
    static int compare(String a, String b) {
        String[] pa = TextUtils.isEmpty(a) ? new String[0] : a.trim().split("\\.");
        String[] pb = TextUtils.isEmpty(b) ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? part(pa[i]) : 0;
            long y = i < pb.length ? part(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long part(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
