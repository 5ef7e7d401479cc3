package com.baidu.cloudenterprise.preview.cloudunzip.privider;

import android.net.Uri;

import com.baidu.cloudenterprise.base.storge.db.BaseContract;

import java.util.List;

/**
 * Uris of the entries listed from a cloud archive: one uri per folder of an archive, the archive's
 * path and the folder inside it joined ("/a.zip" + "/docs"), for one account (bduss).
 */
public class UnzipFilesUri {

    static final String AUTHORITY = BaseContract.DB_CONSTANT + ".unzip";

    private static final Uri FILES_URI = Uri.parse("content://" + AUTHORITY).buildUpon().appendPath("files").build();

    /**
     * The folder path is encoded into one segment, so its "/" do not split it.
     */
    public static Uri buildUri(String parentServerPath, String bduss) {
        return FILES_URI.buildUpon().appendPath(Uri.encode(parentServerPath))
                .appendQueryParameter("bduss", bduss).build();
    }

    static String getParentPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() < 2 ? null : Uri.decode(segments.get(1));
    }

    static String getBduss(Uri uri) {
        return uri.getQueryParameter("bduss");
    }
}
