package com.baidu.cloudenterprise.preview.video;

/**
 * 获取视频播放信息错误
 */
public enum VideoPlayerConstants$VideoInfoError {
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
