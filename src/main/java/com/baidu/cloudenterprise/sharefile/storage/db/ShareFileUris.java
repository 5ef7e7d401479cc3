package com.baidu.cloudenterprise.sharefile.storage.db;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;

import java.util.List;

/**
 * URIs of the shared-file tables: share_files (the shared folders as browsed) and
 * share_file_directories (the folders listed as move/copy targets). Each carries the account in
 * its bduss parameter. An owner uk of 0 or less stands for every owner, as at the share root, and
 * an empty directory for the root. Paths are encoded before appendPath encodes them again, as in
 * FileUris, so a path stays one segment.
 */
public class ShareFileUris {

    private static final Uri FILES_URI = ShareFileContract.CONTENT_URI.buildUpon().appendPath("files").build();

    private static final Uri DIRECTORIES_URI = ShareFileContract.CONTENT_URI.buildUpon()
            .appendPath("directories").build();

    public static Uri filesUri(String bduss) {
        return FILES_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
    }

    public static Uri directoryUri(String bduss) {
        return DIRECTORIES_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
    }

    /**
     * The files of one owner.
     */
    public static Uri ownerFilesUri(long ownerUk, String bduss) {
        return FILES_URI.buildUpon().appendPath("owner").appendPath(String.valueOf(ownerUk))
                .appendQueryParameter("bduss", bduss).build();
    }

    /**
     * The files of one owner inside the directory path.
     */
    public static Uri ownerFilesUri(long ownerUk, String path, String bduss) {
        return FILES_URI.buildUpon().appendPath("owner").appendPath(String.valueOf(ownerUk))
                .appendPath("directory").appendPath(encodeDirectory(path))
                .appendQueryParameter("bduss", bduss).build();
    }

    /**
     * The target folders of one owner inside the directory path.
     */
    public static Uri ownerDirectoryFilesUri(long ownerUk, String path, String bduss) {
        return DIRECTORIES_URI.buildUpon().appendPath("owner").appendPath(String.valueOf(ownerUk))
                .appendPath("directory").appendPath(encodeDirectory(path))
                .appendQueryParameter("bduss", bduss).build();
    }

    /**
     * The file of one owner at the server path.
     */
    public static Uri serverPathFilesUri(long ownerUk, String serverPath, String bduss) {
        return FILES_URI.buildUpon().appendPath("owner").appendPath(String.valueOf(ownerUk))
                .appendPath("server_path").appendPath(Uri.encode(serverPath))
                .appendQueryParameter("bduss", bduss).build();
    }

    private static String encodeDirectory(String path) {
        return Uri.encode(TextUtils.isEmpty(path) ? FileUtils.ROOT_PATH : path);
    }

    static long getOwnerUk(Uri uri) {
        return Long.parseLong(uri.getPathSegments().get(2));
    }

    /**
     * The directory or server path of the owner URIs, without a trailing separator (the root stays
     * "/"), as parent_path and server_path are stored.
     */
    static String getPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return FileUtils.normalizePath(Uri.decode(segments.get(4)));
    }
}
