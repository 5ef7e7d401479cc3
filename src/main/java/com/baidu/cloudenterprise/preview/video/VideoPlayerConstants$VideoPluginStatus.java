package com.baidu.cloudenterprise.preview.video;

/**
 * Plugin states; DOWNLOADING and UPGRADING both mean a download is underway.
 */
public enum VideoPlayerConstants$VideoPluginStatus {
    IGNORE,
    DOWNLOADING,    //正在下载
    UPGRADING,    //正在下载，需要更新。
    TO_DOWNLOAD,    //需要下载/更新
    TO_UPGRADE,   //需要更新
    INSTALLED,    //已安装
    UNINSTALLED      //没安装
}
