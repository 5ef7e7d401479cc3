package com.baidu.cloudenterprise.kernel.device.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The device's two shared storages: the default one (the phone's own shared storage, also called
 * device or internal storage here) and an optional second one (a removable card, also called
 * external storage here). Roots are given as absolute paths without a trailing separator.
 */
public class StorageDevice {

    private static final String APP_DIRECTORY_MARK = "/Android/data/";

    private static StorageDevice sInstance;

    private final Context mContext;

    private StorageDevice(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized StorageDevice getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorageDevice(context);
        }
        return sInstance;
    }

    public boolean hasDefaultStorage() {
        return getDefaultStorageFile() != null;
    }

    /**
     * True when the default storage is mounted for reading and writing.
     */
    public boolean isDefaultStorageAvailable() {
        return hasDefaultStorage() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public File getDefaultStorageFile() {
        return Environment.getExternalStorageDirectory();
    }

    public String getDefaultStoragePath() {
        File root = getDefaultStorageFile();
        return root == null ? null : root.getAbsolutePath();
    }

    public boolean hasSecondStorage() {
        return getSecondStorageFile() != null;
    }

    /**
     * True when a second storage exists and is mounted for reading and writing.
     */
    public boolean isSecondStorageAvailable() {
        File root = getSecondStorageFile();
        return root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root));
    }

    /**
     * Root of the second storage, found from the app's own directory on it, or null when the
     * device has none.
     */
    public File getSecondStorageFile() {
        File[] appDirs = mContext.getExternalFilesDirs(null);
        if (appDirs == null) {
            return null;
        }
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] == null) {
                continue;
            }
            String path = appDirs[i].getAbsolutePath();
            int mark = path.indexOf(APP_DIRECTORY_MARK);
            if (mark > 0) {
                return new File(path.substring(0, mark));
            }
        }
        return null;
    }

    public String getSecondStoragePath() {
        File root = getSecondStorageFile();
        return root == null ? null : root.getAbsolutePath();
    }

    /**
     * True when path lies on the default storage.
     */
    public boolean isInDeviceStorage(String path) {
        return isUnder(path, getDefaultStoragePath());
    }

    /**
     * True when path lies on the second storage.
     */
    public boolean isInExternalStorage(String path) {
        return isUnder(path, getSecondStoragePath());
    }

    /**
     * Free bytes on the default storage.
     */
    public long getInternalAvailable() {
        return DeviceStateChecker.getAvailableSpace(getDefaultStoragePath());
    }

    /**
     * Free bytes on the second storage, 0 without one.
     */
    public long getExternalAvailable() {
        String root = getSecondStoragePath();
        return root == null ? 0 : DeviceStateChecker.getAvailableSpace(root);
    }

    private static boolean isUnder(String path, String root) {
        if (path == null || root == null) {
            return false;
        }
        return path.equals(root) || path.startsWith(root + "/");
    }
}
