package com.baidu.cloudenterprise.preview.video.plugin;

/**
 * 视频播放插件安装回调接口
 */
public interface IVideoPluginInstallCallback {

    /**
     * 开始安装前回调
     */
    public void onStart();

    /**
     * 安装成功回调
     */
    public void onSuccess();

    /**
     * 安装失败回调
     */
    public void onFailure();
}
