/*
 * Reads and writes saved playback positions through the video content provider, tagging write URIs
 * with the bduss given at construction. insertRecord adds or replaces a row keyed by md5,
 * updateRecordPosition changes the position of rows matched by name and an optional md5, and
 * closeDatabase sends an update to the close_database URI.
 */
package com.baidu.cloudenterprise.preview.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cloudenterprise.kernel.encode.Md5Util;

/**
 * 视频播放位置记录的数据库操作类
 */
public class VideoRecordStore {

    private final String bduss;

    public VideoRecordStore(String bduss) {
        this.bduss = bduss;
    }

    public boolean insertRecord(Context context, String videoName, String videoMd5,
            long videoPosition) {

        boolean result = false;
        if (!TextUtils.isEmpty(videoName)) {
            // The md5 column is NOT NULL and unique, so a missing md5 is replaced by the md5 hex
            // of the name, which keeps one row per name in that case.
            if (TextUtils.isEmpty(videoMd5)) {
                videoMd5 = Md5Util.md5Hex(videoName);
            }
            ContentValues cv = new ContentValues();
            cv.put("video_name", videoName);
            cv.put("video_md5", videoMd5);
            cv.put("video_position", videoPosition);

            Uri returnUri =
                    context.getContentResolver().insert(VideoRecorderUris.buildUriWithBduss(bduss), cv);

            if (returnUri != null) {
                long id = VideoRecorderUris.getIdFromUri(returnUri);
                // Success needs a returned row id above zero, since a failed insert puts -1 in the
                // URI.
                if (id > 0) {
                    result = true;
                }
            }

        }

        return result;
    }

    public boolean updateRecordPosition(Context context, String videoName, String videoMd5,
            long videoPosition) {

        boolean result = false;
        ContentValues cv = new ContentValues();
        cv.put("video_position", videoPosition);

        String selection = VideoRecorderUris.buildSelection(videoName, videoMd5);
        // buildSelection returns null for an empty name, so nothing is updated and false is
        // returned; the values are escaped inline, hence the null selection args.
        if (TextUtils.isEmpty(selection)) {
            return result;
        }

        int rows =
                context.getContentResolver().update(VideoRecorderUris.buildUriWithBduss(bduss), cv,
                        selection, null);

        if (rows > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 关闭database
     */
    public void closeDatabase(Context context) {

        ContentValues contentValues = new ContentValues();
        // The _id of -1 only travels in the values, while the provider's isCloseDatabaseUri
        // identifies this request by its URI.
        contentValues.put("_id", -1);
        context.getContentResolver().update(CloseDatabaseUris.uri, contentValues, null, null);

    }
}
