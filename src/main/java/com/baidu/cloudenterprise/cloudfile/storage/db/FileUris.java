/*
 * Builds and parses the provider uris for cloud_files and holds its sort orders. Builders attach
 * the account as the bduss query parameter that CloudFileProvider checks, and encode a path into
 * one segment so the matcher's '*' accepts it. The static getters read that segment back by
 * position and decode it. The sort strings are ORDER BY clauses for queries on these uris.
 */
package com.baidu.cloudenterprise.cloudfile.storage.db;

import android.net.Uri;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;

import java.util.List;

/**
 * 云文件最新列表
 * <p/>
 */
public class FileUris implements CloudFileContract.FilesColumns, CloudFileContract.SearchFileColumns {

    private static final Uri FILES_URI = CloudFileContract.CONTENT_URI.buildUpon().appendPath("files").build();

    public static Uri buildFilesUri(String bduss) {
        return FILES_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
    }

    public static Uri buildDirectoryFilesUri(final String directoryPath, String bduss) {
        String path = directoryPath;
        // A trailing separator is added, so "/a" and "/a/" build the same uri.
        if (!directoryPath.endsWith(FileUtils.PATH_SEPARATOR)) {
            path += FileUtils.PATH_SEPARATOR;
        }
        return FILES_URI.buildUpon().appendPath("directory").appendPath(Uri.encode(path)).appendPath("files").
                appendQueryParameter("bduss", bduss).build();
    }

    /**
     * This uri holds only the fid and has no bduss parameter.
     */
    public static Uri buildPathUri(String fid) {
        return FILES_URI.buildUpon().appendPath(fid).build();
    }

    public static Uri buildServerPathUri(String serverPath, String bduss) {
        String encodedServerPath = Uri.encode(serverPath);
        return FILES_URI.buildUpon().appendPath("server_path").appendPath(encodedServerPath).appendQueryParameter("bduss", bduss).build();
    }

    /**
     * In files/server_path/<path> the encoded path is segment 2, and it is decoded here.
     */
    static String getServerPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return Uri.decode(segments.get(2));
    }

    static int getCategoryId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return Integer.parseInt(segments.get(3));
    }

    /**
     * The trailing separator the builders add is dropped again, so "/a/" reads "/a" like the
     * parent_path of its rows; the root stays "/".
     */
    public static String getDirectoryPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return FileUtils.normalizePath(Uri.decode(segments.get(2)));
    }

    /**
     * The CASE gives 0 for share_type 1 or 3 and 1 otherwise, so those rows sort first within each
     * isdir group. The trailing comma joins it to the next sort key.
     */
    public static final String CASE_DIRECTORY_ORDER = "(CASE WHEN share_type IN(1,3) THEN 0 ELSE 1 END),";

    // 排序最终加上ISDIR
    public static final String SORT_BY_MTIME = "isdir DESC,"
            + CASE_DIRECTORY_ORDER + "server_mtime DESC";

    /**
     * The LOCALIZED collation orders file names by the device locale.
     */
    public static final String SORT_BY_NAME = "isdir DESC,"
            + CASE_DIRECTORY_ORDER + "file_name COLLATE LOCALIZED ASC";

    public static final String DEFAULT_SORT = SORT_BY_MTIME;
}
