/*
 * Defines the cloud-file content provider contract: an authority derived from the app package, its
 * content URI, and the column projections for plain, search and parent-share-type queries. It also
 * holds helpers for the directory flag and for the bduss query parameter.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;
import com.baidu.cloudenterprise.kernel.AppInfo;

public class CloudFileContract implements BaseContract {
    public static final String AUTHORITY = AppInfo.packageName + ".cloudfile";

    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY).buildUpon().build();

    public interface Query {
        /**
         * Column order matters because FileWrapper.parseCursor reads these columns by position, so
         * the first 20 must keep their places in every projection.
         */
        String[] PROJECTION = new String[]{"_id", "fid", "state", "isdir", "file_size",
                "server_ctime", "server_mtime", "client_ctime",
                "client_mtime", "server_path", "share_type",
                "file_name", "file_md5", "file_property",
                "parent_path", "file_category", "owner_uk",
                "owner_name", "operator_uk", "operator_name"};

        /**
         * Keeps the same first 20 columns as PROJECTION and appends search_name and
         * search_abstract at positions 20 and 21, so parseCursor can still read its rows.
         */
        String[] SEARCH_PROJECTION = new String[]{"_id", "fid", "state", "isdir", "file_size",
                "server_ctime", "server_mtime", "client_ctime",
                "client_mtime", "server_path", "share_type",
                "file_name", "file_md5", "file_property",
                "parent_path", "file_category", "owner_uk",
                "owner_name", "operator_uk", "operator_name",
                "search_name", "search_abstract"};

        /**
         * Appends parent_share_type at position 20; parseCursor looks it up by name and merges it
         * into the row's share type.
         */
        String[] PROJECTION_WITH_PARENT_SHARE_TYPE = new String[]{"_id", "fid", "state", "isdir", "file_size",
                "server_ctime", "server_mtime", "client_ctime",
                "client_mtime", "server_path", "share_type",
                "file_name", "file_md5", "file_property",
                "parent_path", "file_category", "owner_uk",
                "owner_name", "operator_uk", "operator_name",
                "parent_share_type"};


    }

    /**
     * Only the value 1 means a directory; 0 and any other value count as a file.
     */
    public static boolean isDirectoryType(int isDir){
        return 1 == isDir;
    }

    public interface FilesColumns extends BaseFileColumns {
    }

    public interface SearchFileColumns {

    }

    public interface BaseFileColumns extends BaseColumns {

    }

    public interface SearchColumns extends BaseColumns {
    }

    /**
     * Returns the bduss query parameter, or null when the URI does not carry it.
     */
    public static String getBduss(Uri uri) {
        return uri.getQueryParameter("bduss");
    }
}
