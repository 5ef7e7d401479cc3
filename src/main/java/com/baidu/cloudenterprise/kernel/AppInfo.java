/*
 * Keeps app identity in static fields for the whole process. init sets appVersion from the package
 * manager, replaces packageName with the running package's name, and takes the channel from an
 * assets file or else the caller's default. The channel read from assets is stored in ConfigStore,
 * so later runs skip the file, and ConfigStore must be usable before init runs. Fields that init
 * does not set stay null until other code assigns them.
 */
package com.baidu.cloudenterprise.kernel;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;

import java.io.IOException;
import java.io.InputStream;

public class AppInfo {
    public static String extraTag = "";
    public static String productName = "netdisk-enterprise";
    /**
     * Copied from productName when the class loads, so later changes to productName do not reach
     * it.
     */
    public final static String appProductName = productName;
    /**
     * Set before init runs: providers and contracts build their authorities from it at class load,
     * which happens before Application.onCreate.
     */
    public static String packageName = "com.baidu.cloudenterprise";
    public static String channel;
    public static String appVersion;
    public static String reservedInfo;
    public static String spareInfo;
    public static String auxiliaryInfo;
    public static String appId;
    public static String reservedE;
    public static String pushApiKey;
    /** The login type the push service is started with for a BDUSS account. */
    public static final int bdussLoginType = 2;

    /**
     * An empty version name returns early and leaves appVersion unchanged. A lookup that throws
     * falls through and sets appVersion to the empty string.
     */
    private static void readVersionName(Application application){
        String version = "";
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    application.getPackageName(), 0);
            version = packageInfo.versionName;
            if (TextUtils.isEmpty(version)) {
                return;
            }

        } catch(Exception ex) {}
        appVersion = version;
    }

    public static void init(Application application,String assetsPath,String defaultChannel) {
        readVersionName(application);
        packageName = application.getPackageName();
        channel = readChannel(application, assetsPath);
        // An empty result means the asset was missing, unreadable or blank, and defaultChannel is
        // used instead.
        if (TextUtils.isEmpty(channel)) {
            channel = defaultChannel;
        }
    }

    // The channel read from assets is cached in the config store under "channel_copy"
    private static String readChannel(Context context, String assetsPath){
        if (ConfigStore.getInstance().contains("channel_copy")) {
            return ConfigStore.getInstance().getString("channel_copy");
        }
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(assetsPath);
            // The buffer is sized from available() and filled by one read call. The text is
            // trimmed of surrounding whitespace and newlines.
            int available = is.available();
            final byte[] buffer = new byte[available];
            is.read(buffer);
            String result = new String(buffer, "UTF-8").trim();
            // A blank value is stored too, so later calls return it without reopening the asset
            // and fall back to the default.
            ConfigStore.getInstance().putString("channel_copy", result);
            ConfigStore.getInstance().commit();
            return result;
        } catch (final Exception e) {
            e.getMessage();
            return "";
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (final IOException e) {
                    e.getMessage();
                }
            }
        }
    }
}
