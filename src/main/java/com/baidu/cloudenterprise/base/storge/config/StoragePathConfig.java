/*
 * Resolves the app's storage folders: a fixed root on external storage, a download folder that
 * ConfigStore2 can override, and a preview folder under DeviceStateChecker's path that is created
 * on demand. initDownloadAtWifi stores a default of true for the Wi-Fi-only download setting.
 */
package com.baidu.cloudenterprise.base.storge.config;

import android.os.Environment;

import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

import java.io.File;

/**
 * 存储路径配置
 */
public class StoragePathConfig {

    public static String rootDirectory = Environment.getExternalStorageDirectory()
            .getPath() + "/BaiduCloudEnterprise";
    /**
     * Both paths are computed once, when the class loads.
     */
    private static String previewDirectory = DeviceStateChecker.getStoragePath()
            + "preview/BaiduCloudEnterprise";

    public static String getDownloadDirectory() {
        final String defDir = rootDirectory;
        // Falls back to rootDirectory when nothing is stored under "default_directory".
        String curDir = ConfigStore2.getInstance().getString("default_directory", rootDirectory);
        return curDir.equals(rootDirectory) ? defDir : curDir;
    }

    public static String getPreviewDirectory() {
        File previewDir = new File(previewDirectory);
        // Creates the folder and any missing parents before returning the path.
        if (!previewDir.exists()) {
            previewDir.mkdirs();
        }
        return previewDirectory;
    }

    /**
     * 是否只在wifi下进行下载
     */
    public static void initDownloadAtWifi() {
        // Writes only when the key is absent, so a value already stored is never overwritten.
        // commit persists the default.
        if (!ConfigStore2.getInstance().contains("download_at_wifi")) {
            ConfigStore2.getInstance().putBoolean("download_at_wifi", true);
            ConfigStore2.getInstance().commit();
        }
    }
}
