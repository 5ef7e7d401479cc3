package com.baidu.cloudenterprise.sharefile.storage.db;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.kernel.AppInfo;

/**
 * Contract of the shared-file provider: its authority, the column sets its tables are read with
 * and the isdir helpers of its rows.
 */
public class ShareFileContract implements BaseContract {

    public static final String AUTHORITY = AppInfo.packageName + ".sharefile";

    /**
     * Provider base URI. AUTHORITY is prefixed with the app package name.
     */
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY).buildUpon().build();

    /**
     * Readers take the columns by position. The first twenty are CloudFileContract.Query.PROJECTION
     * in the same order, so FileWrapper.parseCursor reads these rows too.
     */
    public interface Query {
        String[] FILE_COLUMNS = new String[]{"_id", "fid", "state", "isdir", "file_size",
                "server_ctime", "server_mtime", "client_ctime",
                "client_mtime", "server_path", "share_type",
                "file_name", "file_md5", "file_property",
                "parent_path", "file_category", "owner_uk",
                "owner_name", "operator_uk", "operator_name",
                "permission", "thumbnail"};

        /**
         * FILE_COLUMNS with search_name and search_abstract after them.
         */
        String[] SEARCH_COLUMNS = new String[]{"_id", "fid", "state", "isdir", "file_size",
                "server_ctime", "server_mtime", "client_ctime",
                "client_mtime", "server_path", "share_type",
                "file_name", "file_md5", "file_property",
                "parent_path", "file_category", "owner_uk",
                "owner_name", "operator_uk", "operator_name",
                "permission", "thumbnail",
                "search_name", "search_abstract"};
    }

    /**
     * The isdir value stored for a server isdir: 1 for a directory, 0 for anything else.
     */
    public static int from(int isDir) {
        return CloudFileContract.isDirectoryType(isDir) ? 1 : 0;
    }

    /**
     * Whether a row's isdir marks a directory.
     */
    public static boolean isEnabled(int isDir) {
        return CloudFileContract.isDirectoryType(isDir);
    }

    /**
     * Returns null when the URI has no bduss query parameter.
     */
    static String getBduss(Uri uri) {
        return uri.getQueryParameter("bduss");
    }
}
