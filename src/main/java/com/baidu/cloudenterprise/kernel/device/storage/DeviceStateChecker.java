package com.baidu.cloudenterprise.kernel.device.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * State of the shared storage the app keeps its files on: whether it is mounted, its root path
 * and its free space. A reserve is always kept free: a file fits only when its size plus
 * {@link #reservedSpace} is available.
 */
public class DeviceStateChecker {

    /**
     * Bytes left free on top of any file written (10 MB).
     */
    public static final long reservedSpace = 10L * 1024 * 1024;

    /**
     * Root of the shared storage, ending with "/", for example "/storage/emulated/0/".
     */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * True when the shared storage is mounted for reading and writing.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the shared storage is mounted and has more than the reserve free.
     */
    public static boolean hasEnoughSpace() {
        return hasSdCardSpace(0);
    }

    /**
     * True when the shared storage is mounted and size bytes fit in it beside the reserve.
     */
    public static boolean hasSdCardSpace(long size) {
        return isSdCardAvailable() && hasEnough(size, getAvailableSpace(getStoragePath()));
    }

    /**
     * True when needed bytes plus the reserve fit in available bytes.
     */
    public static boolean hasEnough(long needed, long available) {
        return needed + reservedSpace <= available;
    }

    /**
     * Free bytes usable by the app on the volume holding path. A path that does not exist yet is
     * measured at its nearest existing parent; 0 when there is none.
     */
    public static long getAvailableSpace(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }

    /**
     * The app's own directory on the second storage (a removable card), which the app may write
     * to even where the card's root is read-only; "" when there is no such storage.
     */
    public static String getSymbolicPath(Context context) {
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (int i = 1; i < appDirs.length; i++) {
                if (appDirs[i] != null) {
                    return appDirs[i].getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * Hands a new local file to the media scanner, so galleries and other apps see it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
