package com.baidu.cloudenterprise.preview.video;

/**
 * Constants for video player.
 */
public class VideoPlayerConstants {
    /**
     * 获取视频播放信息错误
     */
    public enum VideoInfoError {
        /**
         * Catch-all value for failures that match none of the specific causes below.
         */
        UNKNOW_ERROR,
        UN_LOGIN,
        NO_SERVER_PATH,
        NO_NETWORK,
        GET_ONLINE_PLAY_INFO_ERROR,
        GET_VIDEO_TITLE_ERROR
    }

    /**
     * 当前视频播放品质
     */
    public enum VideoPlayQuality {
        /**
         * Only two play qualities exist, so any check on quality has exactly two cases.
         */
        ORIGINAL, //原画
        SMOOTH    //流畅
    }

    /**
     * Plugin states; DOWNLOADING and UPGRADING both mean a download is underway.
     */
    public enum VideoPluginStatus {
        IGNORE,
        DOWNLOADING,    //正在下载
        UPGRADING,    //正在下载，需要更新。
        TO_DOWNLOAD,    //需要下载/更新
        TO_UPGRADE,   //需要更新
        INSTALLED,    //已安装
        UNINSTALLED      //没安装
    }
}
