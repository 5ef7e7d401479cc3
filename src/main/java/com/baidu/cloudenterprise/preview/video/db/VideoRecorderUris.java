/*
 * Builds URIs and selection strings for the video_recorder path: a bduss-tagged URI for writes, a
 * per-row URI carrying an inserted id, and the parse that reads that id back.
 */
package com.baidu.cloudenterprise.preview.video.db;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.List;

/**
 * 视频记录
 */
public class VideoRecorderUris implements BaseColumns {

    static final Uri uri =
            VideoContract.contentUri.buildUpon().appendPath("video_recorder").build();

    public static Uri buildUriWithBduss(String bduss) {
        return uri.buildUpon().appendQueryParameter("bduss", android.net.Uri.encode(bduss))
                .build();
    }

    public static String buildSelection(String videoName, String videoMd5) {

        String selection = null;
        if (!TextUtils.isEmpty(videoName)) {
            // sqlEscapeString quotes each value and doubles any inner quotes, so name clip.mp4
            // with md5 ab1 gives video_name='clip.mp4' AND video_md5='ab1', and an empty name
            // gives null.
            selection =
                    "video_name=" + DatabaseUtils.sqlEscapeString(videoName);
            if (!TextUtils.isEmpty(videoMd5)) {
                selection =
                        selection + " AND video_md5=" + DatabaseUtils.sqlEscapeString(videoMd5);
            }
        }

        return selection;
    }

    /**
     * build uri with id appending
     */
    static Uri buildUriWithId(long id) {
        Uri uriWithId = uri.buildUpon().appendPath(String.valueOf(id)).build();
        return uriWithId;
    }

    static long getIdFromUri(Uri videoRecorderUri) {

        List<String> paths = videoRecorderUri.getPathSegments();

        return Long.parseLong(paths.get(1));

    }

}
