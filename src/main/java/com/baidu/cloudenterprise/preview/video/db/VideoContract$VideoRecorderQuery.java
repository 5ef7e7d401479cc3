package com.baidu.cloudenterprise.preview.video.db;

/**
 * 视频记录查询的列
 */
public interface VideoContract$VideoRecorderQuery {

    /**
     * Column order fixes cursor indexes: _id 0, video_name 1, video_position 2. video_md5 is not
     * read.
     */
    String[] PROJECTION =
            {

            "_id", "video_name", "video_position"

            };

}
