/*
 * Builds the refresh_files uris that CloudFileProvider matches as codes 400, 401 and 402, each
 * with the account as its bduss parameter. The directory variants add a trailing separator and
 * encode the path into one segment. getRefreshPath decodes the segment at index 3.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;

import java.util.List;

/**
 * 文件刷新队列
 * <p/>
 */
public class RefreshFilesUris implements BaseColumns, CloudFileContract.FilesColumns {

    private static final Uri REFRESH_FILES_URI = CloudFileContract.CONTENT_URI.buildUpon().appendPath("refresh_files").build();

    public static Uri buildRefreshUri(String bduss) {
        return REFRESH_FILES_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
    }

    public static String getRefreshPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return Uri.decode(segments.get(3));
    }

    public static Uri buildRefreshDirectoryUri(String path, String bduss) {
        String encodePath = path;
        // Uses the same separator rule as FileUris.buildDirectoryFilesUri, and the provider reads
        // these 401 uris back with FileUris.getDirectoryPath.
        if (!path.endsWith(FileUtils.PATH_SEPARATOR)) {
            encodePath += FileUtils.PATH_SEPARATOR;
        }
        return REFRESH_FILES_URI.buildUpon().appendPath("directory").appendPath(Uri.encode(encodePath)).appendQueryParameter("bduss", bduss).build();
    }

    /**
     * The trailing state segment makes the uri match code 402, which routes it to
     * updateRefreshState and queryRefreshState instead of any table.
     */
    public static Uri buildRefreshStateUri(String path, String bduss) {
        String encodePath = path;
        if (!path.endsWith(FileUtils.PATH_SEPARATOR)) {
            encodePath += FileUtils.PATH_SEPARATOR;
        }
        return REFRESH_FILES_URI.buildUpon().appendPath("directory").appendPath(Uri.encode(encodePath)).appendPath("state").appendQueryParameter("bduss", bduss).build();
    }

}
