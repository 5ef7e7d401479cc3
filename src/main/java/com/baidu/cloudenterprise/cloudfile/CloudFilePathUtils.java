/*
 * Static helpers for showing cloud paths. They take the last path segment as the name, give
 * localized names to "/apps" and "/apps/album", pick a list icon, and strip a prefix up to a colon
 * from a server string.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.text.TextUtils;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.base.IconListIds;
import com.baidu.cloudenterprise.base.StringIds;
import com.baidu.cloudenterprise.base.utils.FileType;

public class CloudFilePathUtils {

    /**
     * "/" gives null, and "/apps" and "/apps/album" give localized strings. Otherwise the text
     * after the last '/' is returned, so "/a/b.txt" gives "b.txt". A path with no '/' is returned
     * whole, because lastIndexOf gives -1. A null path throws.
     */
    public static String getFileName(String mPath) {
        int separatorIndex = mPath.lastIndexOf('/');
        String fileName;
        if (separatorIndex == 0 && mPath.length() == 1) {
            fileName = null;
        } else if ("/apps".equals(mPath)) {
            fileName = BaseApplication.getInstance().getResources().getString(StringIds.my_app_data);
        } else if ("/apps/album".equals(mPath)) {
            fileName = BaseApplication.getInstance().getResources().getString(StringIds.baidu_album);
        } else {
            fileName = mPath.substring(separatorIndex + 1, mPath.length());
        }
        return fileName;
    }

    public static String resolveDisplayName(String path, String name) {
        // The name is replaced only when both the path and the name match, so a folder named
        // "apps" elsewhere keeps its name.
        if ("/apps".equals(path) && "apps".equals(name)) {
            name = BaseApplication.getInstance().getResources().getString(StringIds.my_app_data);
        } else if ("/apps/album".equals(path)
                && "album".equals(name)) {
            name = BaseApplication.getInstance().getResources().getString(StringIds.baidu_album);
        }
        return name;
    }

    public static int getFileIconRes(String iconURL, boolean isDir, String thumb) {
        int iconResId;
        // A directory with a non-empty thumb always gets the plain folder icon. Every other case
        // uses FileType's icon for the URL and the directory flag.
        if (isDir && !TextUtils.isEmpty(thumb)) {
            iconResId = IconListIds.icon_list_folder;
        } else {
            iconResId = FileType.getFileType(iconURL, isDir).iconResId;
        }
        return iconResId;
    }

    public static String stripDevicePrefix(String server, String defaultServer) {
        if (!TextUtils.isEmpty(server)) {
            // Everything up to and including the first ':' is removed, so "dev:host:1" gives
            // "host:1". A string with no ':' is returned unchanged, and null or empty gives
            // defaultServer.
            int sep = server.indexOf(':');
            if (sep != -1) {
                server = server.substring(sep + 1);
            }
        } else {
            server = defaultServer;
        }
        return server;
    }

}
